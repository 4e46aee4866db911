package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;

/**
 * Records which editing tool is currently selected.
 */
public class ModeController {

    public enum Mode { ZOOM, EXTRACT, AUTO, ERASER, REPAIR }

    /**
     * The editor opens with the eraser selected.
     */
    private Mode mode = Mode.ERASER;

    public ModeController(Context context) {
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}

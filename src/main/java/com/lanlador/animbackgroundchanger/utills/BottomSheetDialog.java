package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.view.View;

/**
 * The design library's bottom sheet, shown with a layout or a view.
 */
public class BottomSheetDialog extends android.support.design.widget.BottomSheetDialog {

    public BottomSheetDialog(Context context) {
        super(context);
    }

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showLayout(int layoutId) {
        setContentView(layoutId);
        show();
    }

    public void setSheetView(View view) {
        setContentView(view);
        show();
    }
}

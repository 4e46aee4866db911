/*
 * Shows a two-button dialog and reports the choice through the callback: true for the watermark,
 * false for without. The dialog can also be cancelled with back or a touch outside it, and then
 * the callback is not called at all.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Asks, before a save, whether the picture gets the watermark.
 */
public class SaveImageHelper {
    public interface SaveImageCallback {
        void onResult(boolean watermark);
    }

    public static void show(Context context, final SaveImageCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("Save")
                .setMessage("Add the watermark?")
                .setPositiveButton("With watermark", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton("Without", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
    }
}

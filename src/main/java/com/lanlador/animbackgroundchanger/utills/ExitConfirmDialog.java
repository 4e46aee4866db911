/*
 * Shows a cancelable confirmation dialog whose button label and message depend on type.
 * ExitCallback.onConfirm runs only when the positive button is pressed; Cancel or dismissing just
 * closes the dialog.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lanlador.animbackgroundchanger.R;

public class ExitConfirmDialog {
    public static void show(final Context context, final int type, final ExitCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Please Confirm");
        final String[] dialogtag=getDialogTexts(context,type);
        builder.setMessage(dialogtag[1]);
        builder.setCancelable(true);
        builder.setPositiveButton(dialogtag[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The callback runs before the dialog closes, and it must not be null.
                callback.onConfirm();
                dialog.cancel();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    private static String[] getDialogTexts(Context context,int type) {
        // Type 0 asks to close the app by its app_name, type 1 asks to go back, and any other
        // value gives a generic exit prompt. Index 0 is the button label and index 1 the message.
        if(type==0)
            return  new String[]{"Exit", String.format("Do you want to close %s?", context.getString(R.string.app_name))};
        else if(type==1)
            return  new String[]{"Back", "Do you want to back?"};
        else
            return  new String[]{"Exit", "As u wish?"};

    }
    public interface ExitCallback {
        void onConfirm();
    }
}

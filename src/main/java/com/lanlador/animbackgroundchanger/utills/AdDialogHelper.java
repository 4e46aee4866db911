package com.lanlador.animbackgroundchanger.utills;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Shows the config's popup page in a dialog.
 */
public class AdDialogHelper {
    private AlertDialog dialog;

    /**
     * Nothing shows while the config names no page.
     */
    public void show(Activity activity, String popupData, int popupType) {
        if (TextUtils.isEmpty(popupData)) return;
        WebView webView = new WebView(activity);
        webView.loadUrl(popupData);
        dialog = new AlertDialog.Builder(activity).setView(webView).setPositiveButton("Close", null).show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}

package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;

/**
 * The credit line shown under a frame's preview.
 */
public class CreditTextFormatter {
    public static String format(String credit, Context context) {
        return credit.isEmpty() ? "" : "Credit: " + credit;
    }
}

package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Loads typefaces and replaces one of the system's default ones with an asset font.
 */
public class FontLoader {

    /**
     * Sets Typeface's static field of that name (e.g. "SERIF") to the asset font; a platform
     * that forbids it keeps its own.
     */
    public static void overrideFont(Context context, String name, String assetPath) {
        try {
            Field field = Typeface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, Typeface.createFromAsset(context.getAssets(), assetPath));
        } catch (Exception ex) {
        }
    }

    public static Typeface loadTypeface(Context context, File file) {
        try {
            return Typeface.createFromFile(file);
        } catch (Exception ex) {
            return Typeface.DEFAULT;
        }
    }
}

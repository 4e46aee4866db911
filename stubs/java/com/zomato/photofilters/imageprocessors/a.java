// Stand-in for the photo-filters library's Filter: a named per-pixel colour filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.Arrays;

public class a {
    public static final String[] NAMES = {"Grayscale", "Sepia", "Invert", "Bright", "Contrast", "Cool", "Warm"};

    private final String name;

    public a(String name) {
        this.name = name;
    }

    /** The filter's name. */
    public String a() {
        return name;
    }

    /** Filters the bitmap; a mutable bitmap is changed in place and returned. Alpha is kept. */
    public Bitmap a(Bitmap bitmap) {
        // The library's Filter uses its name only as a label and gets its effect from the
        // sub-filters added to it. Here the name alone picks one of the built-in effects, and a
        // name outside NAMES leaves the bitmap untouched.
        int mode = Arrays.asList(NAMES).indexOf(name);
        if (bitmap == null || mode < 0) return bitmap;
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        for (int n = 0; n < px.length; n++) {
            int c = px[n];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int nr, ng, nb;
            switch (mode) {
                case 0: // Grayscale
                    nr = ng = nb = (r * 77 + g * 150 + b * 29) >> 8;
                    break;
                case 1: // Sepia
                    nr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
                    ng = (int) (0.349 * r + 0.686 * g + 0.168 * b);
                    nb = (int) (0.272 * r + 0.534 * g + 0.131 * b);
                    break;
                case 2: // Invert
                    nr = 255 - r;
                    ng = 255 - g;
                    nb = 255 - b;
                    break;
                case 3: // Bright
                    nr = r + 40;
                    ng = g + 40;
                    nb = b + 40;
                    break;
                case 4: // Contrast
                    nr = (r - 128) * 3 / 2 + 128;
                    ng = (g - 128) * 3 / 2 + 128;
                    nb = (b - 128) * 3 / 2 + 128;
                    break;
                case 5: // Cool
                    nr = r - 20;
                    ng = g;
                    nb = b + 20;
                    break;
                default: // Warm
                    nr = r + 20;
                    ng = g;
                    nb = b - 20;
                    break;
            }
            px[n] = (c & 0xff000000) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}

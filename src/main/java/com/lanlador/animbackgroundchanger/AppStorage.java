/*
 * Gives the app's folder paths and file names, two seven-colour palettes, a Picasso transform that
 * scales to a view's width, and intents for store pages and sharing. getFolder and
 * getPrivateFolder both pass through made, so the folder is created before it is returned.
 * getColor stores one random palette colour per shade in preferences, so every later call returns
 * the same colour. getEffects pairs each effect name with the thumbnail at the same index.
 */
package com.lanlador.animbackgroundchanger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;
import com.zomato.photofilters.imageprocessors.a;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import unnamed.FrameAdapter;

/**
 * The app's folders, file names, colours, effects and the store and share intents.
 */
public class AppStorage {
    /** Folders under external storage; TEXT_FOLDER lies under the app's private pictures. */
    public static final String ALBUM_FOLDER = "/AnimBgChanger/Album";
    public static final String STICKER_FOLDER = "/AnimBgChanger/Sticker";
    public static final String DIR_SHARE = "/AnimBgChanger/Share";
    public static final String TEXT_FOLDER = "/Text";
    /** Where a frame download is written before it is unzipped. */
    public static final String storageDirectory = "/AnimBgChanger/Download";
    public static final String EDIT_FILE_NAME = "edit.png";
    public static final String SAVE_FILE_PREFIX = "Sticker-";

    /**
     * EFFECTS and EFFECT_THUMBS are parallel arrays: index i of one belongs to index i of the
     * other, and getEffects walks EFFECTS.length, so both must keep the same length and order.
     */
    private static final String[] EFFECTS = {"Grayscale", "Sepia", "Invert", "Bright", "Contrast", "Cool", "Warm"};
    private static final int[] EFFECT_THUMBS = {R.drawable.effect_grayscale, R.drawable.effect_sepia, R.drawable.effect_invert,
            R.drawable.effect_bright, R.drawable.effect_contrast, R.drawable.effect_cool, R.drawable.effect_warm};
    /**
     * Both shades hold seven colours; randomColor uses SHADE_900 only for the exact string "900",
     * and any other value, null included, falls back to SHADE_200.
     */
    private static final int[] SHADE_200 = {0xFFEF9A9A, 0xFFF48FB1, 0xFFCE93D8, 0xFF90CAF9, 0xFF80CBC4, 0xFFA5D6A7, 0xFFFFCC80};
    private static final int[] SHADE_900 = {0xFFB71C1C, 0xFF880E4F, 0xFF4A148C, 0xFF0D47A1, 0xFF004D40, 0xFF1B5E20, 0xFFE65100};

    public static File getFolder(String folder) {
        return made(new File(Environment.getExternalStorageDirectory() + folder));
    }

    public static File getPrivateFolder(Context context, String folder) {
        return made(new File(context.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE) + folder));
    }

    private static File made(File folder) {
        // The result of mkdirs is ignored, so an existing folder is returned as is.
        folder.mkdirs();
        return folder;
    }

    /** The folder, under external storage, that cut-outs are saved in. */
    public static String getSaveDir() {
        // The path is relative; pass it to getFolder to get the real directory under external
        // storage.
        return STICKER_FOLDER;
    }

    public static String newFileName() {
        // The name changes each millisecond, so two calls within the same millisecond give the
        // same name.
        return "Image-" + System.currentTimeMillis() + ".png";
    }

    public static int randomColor(Context context, String shade) {
        int[] colors = "900".equals(shade) ? SHADE_900 : SHADE_200;
        return colors[new Random().nextInt(colors.length)];
    }

    /**
     * The app's colour of a shade: picked at random once and kept.
     */
    public static int getColor(Context context, String shade) {
        SharedPreferences prefs = context.getSharedPreferences("appstorage", Context.MODE_PRIVATE);
        // The shade string is the key, so "200" and "900" are kept apart; commit writes
        // synchronously, so the pick is stored before it is read back on the next line.
        if (!prefs.contains(shade)) prefs.edit().putInt(shade, randomColor(context, shade)).commit();
        return prefs.getInt(shade, Color.BLACK);
    }

    public static Drawable placeholderFor(ImageView imageView) {
        return new ColorDrawable(Color.LTGRAY);
    }

    /**
     * Scales the image to the view's width, keeping its aspect ratio.
     */
    public static Transformation createTransform(final ImageView imageView) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = imageView.getWidth();
                // Before layout the view's width is 0, and the source is returned unscaled rather
                // than scaled to nothing.
                if (width <= 0) return source;
                // The height keeps the aspect ratio in integer arithmetic: a 400x300 source in an
                // 800-wide view becomes 800 x (800*300/400) = 800x600.
                Bitmap result = Bitmap.createScaledBitmap(source, width, width * source.getHeight() / source.getWidth(), false);
                // createScaledBitmap can hand back the source itself when the size already
                // matches, so the source is recycled only when a new bitmap was made.
                if (result != source) source.recycle();
                return result;
            }

            @Override
            public String key() {
                // The key carries the width, so Picasso caches a separate result for each view
                // width instead of reusing one scaled for another width.
                return "width" + imageView.getWidth();
            }
        };
    }

    /**
     * Opens the store page of a package, in the store app or else in a browser.
     */
    public static void openPage(Context context, String pageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pageName)));
        } catch (ActivityNotFoundException ex) {
            // Reached only when no installed app handles the market scheme; the web store page
            // opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pageName)));
        }
    }

    public static void shareImage(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app chosen in the chooser read a content URI it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static ArrayList<FrameAdapter.FrameItem> getEffects(Context context) {
        ArrayList<FrameAdapter.FrameItem> effects = new ArrayList<>();
        for (int i = 0; i < EFFECTS.length; i++) {
            // The thumbnail is passed as an android.resource URI built from the package name and
            // the drawable's id.
            effects.add(new FrameAdapter.FrameItem("android.resource://" + context.getPackageName() + "/" + EFFECT_THUMBS[i], getFilter(context, EFFECTS[i])));
        }
        return effects;
    }

    public static a getFilter(Context context, String name) {
        return new a(name);
    }
}

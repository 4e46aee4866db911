/*
 * Runs on a background thread of AsyncTask: every entry under the "fonts" asset folder is copied
 * into the private "assets/fonts" directory, then the "copied" preference read by isCopied is set.
 * Any exception ends the copy quietly and leaves the flag false, so a later run copies everything
 * again and overwrites the files already written.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's asset fonts into its storage once, so they can be listed and loaded as files.
 */
public class AssetCopier extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public AssetCopier(Context context) {
        // Keeps the application context, so the running task holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public static File getDirectory(Context context) {
        return context.getDir("assets", Context.MODE_PRIVATE);
    }

    public static File getFontsDir(Context context) {
        return new File(getDirectory(context), "fonts");
    }

    public static boolean isCopied(Context context) {
        return context.getSharedPreferences("assetcopier", Context.MODE_PRIVATE).getBoolean("copied", false);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            AssetManager assets = context.getAssets();
            File fonts = getFontsDir(context);
            fonts.mkdirs();
            for (String name : assets.list("fonts")) {
                InputStream in = assets.open("fonts/" + name);
                OutputStream out = new FileOutputStream(new File(fonts, name));
                IoUtils.copyStream(in, out, null);
                out.close();
                in.close();
            }
            // Written only after the loop has finished, so the flag means every font file was
            // written.
            context.getSharedPreferences("assetcopier", Context.MODE_PRIVATE).edit().putBoolean("copied", true).commit();
        } catch (Exception ex) {
        }
        return null;
    }
}

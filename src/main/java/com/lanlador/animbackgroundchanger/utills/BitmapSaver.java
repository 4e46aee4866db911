/*
 * Writes a bitmap to an image file on a background thread after cropping off its mostly
 * transparent borders. The constructor points at external storage; a saveTo* call can change the
 * directory and configure can set name, format and quality, both before execute. compressAndWrite
 * deletes a same-named file if overwrite is set, crops with cropTransparent and compresses into
 * the file. It returns the path, or null on an exception, and onSaved passes that to onFinished.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class BitmapSaver extends AsyncTask<Void, Integer, String> {

    private Context context;
    private BaseSaveCallback callback;
    private Bitmap bitmap;
    private File rootDir;
    private File outputDir;
    private Random random = new Random();
    /**
     * A random int, which may be negative, names the default file, e.g. "Image-123.png" or
     * "Image--7.png".
     */
    private String fileName = "Image-" + random.nextInt() + ".png";
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    /**
     * Passed as-is to Bitmap.compress; PNG is lossless and ignores it.
     */
    private int quality = 90;
    private boolean compressEnabled = true;
    private boolean overwrite = true;

    /**
     * The private constructor means only classes nested in BitmapSaver can extend this class
     * directly.
     */
    public static abstract class BaseSaveCallback {
        private BaseSaveCallback() {
        }

        protected abstract void onStart();

        protected abstract void onFinished(String path);

        protected abstract void onProgress(Integer... values);
    }

    // Simple,No Non-Sense callback
    public static class SaveCallback extends BaseSaveCallback {
        @Override
        protected void onStart() {
        }

        @Override
        protected void onFinished(String path) {
        }

        @Override
        protected void onProgress(Integer... values) {
        }
    }

    private BitmapSaver(Context context, Bitmap bitmap, BaseSaveCallback callback) {
        this.context = context;
        this.callback = callback;
        this.bitmap = bitmap;
        // Every instance starts out targeting the root of external storage; a later saveTo* call
        // replaces that directory.
        saveToExternal("");
    }

    public static BitmapSaver create(Context context, Bitmap bitmap, BaseSaveCallback callback) {
        // Throws when write permission is missing or bitmap is null, although the message mentions
        // only the permission.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || bitmap == null) {
            throw new RuntimeException("android.permission.WRITE_EXTERNAL_STORAGE must be required.");
        }
        return new BitmapSaver(context, bitmap, callback);
    }

    public static BitmapSaver createEmpty(Context context) {
        // Holds no bitmap or callback, yet getFile still gives the default path in the external
        // storage root.
        return new BitmapSaver(context, null, null);
    }

    //    Root of the directory,where to save the image
    public void saveToPictures(String subPath) {
        // getDir returns an app-private directory, whose name gets an "app_" prefix, rather than
        // the shared Pictures folder.
        rootDir = getContext().getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE);
        prepareDirectory(subPath);
    }

    //               or: subPath = "/Images"
    public void saveToCache(String subPath) {
        rootDir = getContext().getCacheDir();
        prepareDirectory(subPath);
    }

    // Example: subPath = "/Pictures/MyPics"
    public void saveToExternal(String subPath) {
        rootDir = Environment.getExternalStorageDirectory();
        prepareDirectory(subPath);
    }

    private void prepareDirectory(String subPath) {
        //if sub path don't start with file separator '/'
        if (subPath == null || (!TextUtils.isEmpty(subPath) && !subPath.startsWith(File.separator))) {
            subPath = "";
        }
        // Built by string concatenation, so subPath must start with the separator to form a child
        // path.
        outputDir = new File(rootDir + subPath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
    }

    public void configure(String fileName, Bitmap.CompressFormat format, int quality) {
        // An empty or null name keeps the current one; format and quality are always replaced.
        this.fileName = TextUtils.isEmpty(fileName) ? this.fileName : fileName;
        this.format = format;
        this.quality = quality;
    }

    public File getFile() {
        // The same path compressAndWrite writes to, so callers can know the destination before
        // execute.
        return new File(outputDir, fileName);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return compressAndWrite(voids);
    }

    @Override
    protected void onPostExecute(String path) {
        onSaved(path);
    }

    protected String compressAndWrite(Void... voids) {
        //remove old file if any of the same name.
        File file = new File(outputDir, fileName);
        // Overwrite defaults to true.
        if (overwrite && file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            // The cropped bitmap replaces the field, so the stored bitmap is the cropped one from
            // here on.
            bitmap = cropTransparent(bitmap);
            if (bitmap != null) {
                bitmap.compress(format, quality, outputStream);
            }
            outputStream.flush();
            outputStream.close();
            // The path is returned whenever writing did not throw; null means an exception, which
            // onSaved forwards to onFinished.
            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }

    protected void onSaved(String path) {
        super.onPostExecute(path);
        if (callback != null) {
            callback.onFinished(path);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callback != null) {
            callback.onProgress(values);
        }
    }

    private Context getContext() {
        return context;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
    }

    /**
     * Các giá trị alpha có độ đục lớn hơn 50/255
     * được cho là không hoàn toàn trong suốt
     */
    public Bitmap cropTransparent(Bitmap bmp) {
        // With compressEnabled false the input comes back untouched, so setCompressEnabled(false)
        // saves the whole image.
        if (!compressEnabled) return bmp;

        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = imgWidth - 1;
        int smallY = 0;
        int largeY = imgHeight - 1;

        // Pixels are packed row by row, so pixel (x, y) sits at x + width*y with alpha in bits
        // 24–31. An opaque 0xFF112233 gives 255 > 50 and counts as visible.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        //Lấy vị trí cột tối thiểu
        outer:
        for (int i = 0; i < bmp.getWidth(); i++) {
            // Columns go left to right, each scanned top to bottom; the first column holding a
            // visible pixel becomes smallX.
            for (int j = 0; j < bmp.getHeight(); j++) {
                if (((pixels[i + (bmp.getWidth() * j)] >> 24) & 0xff) > 50) {
                    smallX = i;
                    break outer;
                }
            }
        }

        //Lấy vị trí hàng tối thiểu
        outer:
        for (int j = 0; j < bmp.getHeight(); j++) {
            // Starts at smallX because the columns to its left hold no visible pixel.
            for (int i = smallX; i < bmp.getWidth(); i++) {
                if (((pixels[i + (bmp.getWidth() * j)] >> 24) & 0xff) > 50) {
                    smallY = j;
                    break outer;
                }
            }
        }

        //Lấy vị trí cột tối đa
        outer:
        for (int i = bmp.getWidth() - 1; i >= smallX; i--) {
            // Only rows from smallY down need checking, since the rows above it were shown to be
            // empty.
            for (int j = bmp.getHeight() - 1; j >= smallY; j--) {
                if (((pixels[i + (bmp.getWidth() * j)] >> 24) & 0xff) > 50) {
                    largeX = i;
                    break outer;
                }
            }
        }

        //Lấy vị trí hàng tối đa
        outer:
        for (int j = bmp.getHeight() - 1; j >= smallY; j--) {
            for (int i = bmp.getWidth() - 1; i >= smallX; i--) {
                if (((pixels[i + (bmp.getWidth() * j)] >> 24) & 0xff) > 50) {
                    largeY = j;
                    break outer;
                }
            }
        }

        // For example, a 10x10 image with visible pixels only in columns 2–5 and rows 3–7 gives a
        // 4x5 crop starting at (2,3). If no pixel is visible, the starting bounds stay and the
        // whole image is returned.
        Bitmap result = Bitmap.createBitmap(bmp,
                smallX,
                smallY,
                largeX - smallX + 1,
                largeY - smallY + 1);


        return result;
    }
}

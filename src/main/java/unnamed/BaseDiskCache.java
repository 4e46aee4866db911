/*
 * Stores image files under names produced by a FileNameGenerator, writing each one to a ".tmp"
 * sibling first and renaming it into place only after the write succeeds. buildFile chooses the
 * directory for both save methods and for getFile. A failed copy, compression or rename makes a
 * save method return false and delete the temp file.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Base disk cache of {@link Bitmap bitmaps}
 * 
 * */
public abstract class BaseDiskCache implements DiskCache {
    /** {@value} */
    public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value while this default format is
     * in use.
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /** {@value} */
    public static final int DEFAULT_COMPRESS_QUALITY = 100;

    /** Directory for file caching (never {@code null}) */
    protected final File cacheDir;
    /**
     * Reserve Directory for file caching. It's used when the primary directory isn't available (e.g. SD card)
     * (may be {@code null})
     * */
    protected final File reserveCacheDir;

    protected final FileNameGenerator fileNameGenerator;

    protected int bufferSize = DEFAULT_BUFFER_SIZE;

    protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    protected int quality = DEFAULT_COMPRESS_QUALITY;

    

    /**
     * cacheDir and fileNameGenerator are required; reserveCacheDir may be null, in which case
     * buildFile always stays in cacheDir.
     */
    public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File getFile(String imageUri) {
        return buildFile(imageUri);
    }

    @Override
    public boolean saveStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        boolean save = false;

        File imageFile = buildFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");

        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                // A false result from copyStream, or an exception, leaves save false, so the
                // finally block deletes the partial temp file instead of renaming it.
                save = IoUtils.copyStream(imageStream, os, listener, bufferSize);
            } finally {
                IoUtils.closeSilently(os);
            }
        } finally {
            // A failed rename turns success into false, so the caller is never told the image was
            // saved when no cache file holds it.
            if (save && !tmpFile.renameTo(imageFile)) {
                save = false;
            }
            if (!save) {
                tmpFile.delete();
            }
        }

        return save;
    }

    @Override
    public boolean saveBitmap(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = buildFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean savedSuccessfully = false;

        try {
            savedSuccessfully = bitmap.compress(compressFormat, quality, os);
        } catch (Throwable e) {
            IoUtils.closeSilently(os);
            tmpFile.delete();
            throw e;
        }
        IoUtils.closeSilently(os);
        if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
            savedSuccessfully = false;
        }
        if (!savedSuccessfully) {
            tmpFile.delete();
        }

        // The bitmap is recycled on every path that returns normally, success or not, so callers
        // must not draw or reuse it after this call.
        bitmap.recycle();
        return savedSuccessfully;
    }

    /**
     * Returns file object (not null) for incoming parameters
     * 
     * @param imageUri
     *            Original image URI
     */
    protected File buildFile(String imageUri) {
        String fileName = fileNameGenerator.generate(imageUri);
        File dir = cacheDir;
        // The reserve is used only when cacheDir is missing, cannot be created, and the reserve
        // exists or can be made; if both fail, the returned file still points into cacheDir.
        if (!cacheDir.exists() && !cacheDir.mkdirs() 
                && reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
            dir = reserveCacheDir;
        }
        return new File(dir, fileName);
    }
}

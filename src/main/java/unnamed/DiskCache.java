package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of {@link Bitmap bitmaps}. Provide ability for making handles on cache files.<br />
 *
 */
public interface DiskCache {
    /** Returns {@link File} instance not resolved for cached image */
    File getFile(String imageUri);

    /**
     * Success is reported as a boolean. The base class writes to a temp file first and returns
     * false when the file cannot be stored.
     */
    boolean saveStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener)
            throws IOException;

    boolean saveBitmap(String imageUri, Bitmap bitmap) throws IOException;
}

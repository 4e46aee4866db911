// Stand-in for the sticker library's file helper: tells the media scanner about a saved image.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class i {
    public static void a(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}

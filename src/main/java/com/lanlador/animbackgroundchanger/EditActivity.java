package com.lanlador.animbackgroundchanger;

import android.app.Activity;
import android.content.Intent;

/**
 * The cut-out editor on an existing sticker: Update returns the edited file for its index.
 */
public class EditActivity extends CropActivity {

    public static void start(Activity activity, String path, int index, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("argurl", path);
        intent.putExtra("argindex", index);
        intent.putExtra("argsave", false);
        activity.startActivityForResult(intent, requestCode);
    }
}

package com.lanlador.animbackgroundchanger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * What every screen shares: view lookup, logging, toasts and snackbars, the progress sheet, the
 * image loader, the storage permission and the gallery pick.
 */
public class BaseActivity extends AppCompatActivity {

    public BottomSheetDialog progressDialog;
    protected ImageLoader imageLoader;
    private ActionCallback pendingAction;

    /**
     * Runs once the storage permission is granted.
     */
    public interface ActionCallback {
        void onAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new BottomSheetDialog(this);
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getAppContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public static void log(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public void logError(String tag, String message) {
        Log.e(tag, "" + message);
    }

    public void logEvent(String tag, String message) {
        Log.i(tag, "" + message);
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public static void showToast(final Context context, final String message, final int length) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, length).show();
            }
        });
    }

    public void showSnackbar(View view, String message, int length) {
        Snackbar.make(view, message, length).show();
    }

    /**
     * Runs the action now when writing to storage is allowed; otherwise asks first and runs it
     * once the user grants the permission.
     */
    public void performAction(ActionCallback callback) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onAction();
        } else {
            pendingAction = callback;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 900);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 900 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingAction != null) {
            pendingAction.onAction();
        }
        pendingAction = null;
    }

    /**
     * Picks an image; the result comes back with request code 901.
     */
    public void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 901);
    }
}

/*
 * Hosts EditFragment in edit_container and relays its callbacks to BaseActivity: messages become
 * snackbars, saves go through the storage-permission check, and the progress sheet and image
 * loader are the base activity's own. A finished cut-out either opens BackgroundEditActivity with
 * the saved path, or through onUpdated goes back to the caller with the path and its index.
 */
package com.lanlador.animbackgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.EditFragment;
import unnamed.EditHost;
import unnamed.EditListener;

/**
 * Hosts the cut-out editor on a picked image. Next opens the background editor with the cut-out.
 */
public class CropActivity extends BaseActivity implements EditHost, EditListener {

    public enum Mode {
        EDIT
    }

    private EditFragment editFragment;

    public static void start(Activity activity, String uri, Mode mode) {
        Intent intent = new Intent(activity, CropActivity.class);
        // start never puts "argsave", so onCreate reads its default of true for screens opened
        // this way.
        intent.putExtra("argurl", uri);
        intent.putExtra("argmode", mode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Looked up by tag first, so after recreation the fragment that the fragment manager
        // restored is kept and a second one is not added.
        editFragment = (EditFragment) getSupportFragmentManager().findFragmentByTag(EditFragment.TAG);
        if (editFragment == null) {
            editFragment = EditFragment.newInstance(getIntent().getStringExtra("argurl"), getIntent().getBooleanExtra("argsave", true));
            getSupportFragmentManager().beginTransaction().replace(R.id.edit_container, editFragment, EditFragment.TAG).commit();
        }
    }

    @Override
    public void showMessage(View view, String message, int duration) {
        showSnackbar(view, message, duration);
    }

    @Override
    public void executeSave(ActionCallback callback) {
        performAction(callback);
    }

    @Override
    public BottomSheetDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onNextSaved(String path) {
        BackgroundEditActivity.start(this, path);
    }

    /**
     * Returns the updated file with the index the editor was started with.
     */
    @Override
    public void onUpdated(String path) {
        Intent intent = new Intent();
        intent.putExtra("argupdate", path);
        // -1 reaches the caller when the screen was started without an index.
        intent.putExtra("argindex", getIntent().getIntExtra("argindex", -1));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onContinueWithoutEdit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment's isBackHandled returns true; otherwise the
        // back press is consumed and the screen stays open.
        if (editFragment.isBackHandled()) super.onBackPressed();
    }
}

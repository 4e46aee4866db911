/*
 * Shows the splash screen while it passes a Firebase instance ID result to TopicSubscriber, sends
 * an init request, and checks that bundled assets and downloaded frames are present. It then opens
 * MainActivity after two seconds and finishes. checkAndNavigate runs from onCreate and again when
 * a frame download ends. framesRequested keeps that second run from starting another download.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.AssetCopier;
import com.lanlador.animbackgroundchanger.utills.FrameDownloader;

import java.io.File;

import unnamed.TopicSubscriber;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedIns) {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_splash);

        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the result arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
             @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.a();
                TopicSubscriber.getInstance().updateToken(newToken);
            }
        });

        fetchInitConfig();

        checkAndNavigate();
    }

    private void fetchInitConfig() {
        // The init request's response and error are only logged; navigation does not wait for this
        // request.
        APIcallUtill.getInstance(getActivity(), new APIcallUtill.APIResponse() {
            @Override
            public void onResponse(String responseString) {
                log("Init_response", responseString);
            }

            @Override
            public void onError(String error) {
                log("Download_error", error);
            }
        }).requestInit(false);
    }

    private boolean framesRequested;

    /**
     * The asset copy is started without waiting for it. The frame download calls this method again
     * when it finishes, so navigation waits for it; a download that brought no frames is not
     * started again.
     */
    private void checkAndNavigate() {
        // Either listing can be null if the folder cannot be read; null and empty are both treated
        // as missing.
        final File[] appFiles = FrameDownloader.getFramesDir(getContext()).listFiles();
        final File[] assetsFiles = AssetCopier.getDirectory(getContext()).listFiles();
        if (assetsFiles == null || assetsFiles.length <= 0 || !AssetCopier.isCopied(getContext())) {
            new AssetCopier(getContext()) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }
            }.execute();
        }

        // At most one download is started per activity instance. The method returns here, and the
        // download's onPostExecute calls it again to navigate.
        if (!framesRequested && (appFiles == null || appFiles.length <= 0 || !FrameDownloader.isDownloaded(getContext()))) {
            framesRequested = true;
            FrameDownloader frameDownloader = new FrameDownloader(getContext()) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    checkAndNavigate();
                }
            };
            frameDownloader.execute();
            return;
        }

        // Reached when the frames are present or on the second call. MainActivity opens after a
        // fixed 2000 ms delay, and the splash finishes so back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.start(getContext());
                finish();
            }
        }, 2 * 1000);
    }

    @Override
    public Context getContext() {
        return this;

    }

}

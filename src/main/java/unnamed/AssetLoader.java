/*
 * Runs callbacks once the app's assets are copied. load marks them ready at once when AssetCopier
 * already reports them copied; otherwise it starts an AssetCopier task whose onPostExecute sets
 * loaded and runs every callback that runAfter has queued.
 */
package unnamed;

import android.content.Context;

import com.lanlador.animbackgroundchanger.utills.AssetCopier;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes sure the app's assets are copied, and runs callbacks once they are.
 */
public class AssetLoader {
    private final Context context;
    private final List<AssetCallback> pending = new ArrayList<>();
    private boolean loaded;

    public interface AssetCallback {
        void onFinished();
    }

    public AssetLoader(Context context) {
        this.context = context;
    }

    public void load() {
        if (AssetCopier.isCopied(context)) {
            loaded = true;
            return;
        }
        new AssetCopier(context) {
            @Override
            protected void onPostExecute(Void result) {
                loaded = true;
                for (AssetCallback callback : pending) callback.onFinished();
                pending.clear();
            }
        }.execute();
    }

    /**
     * Callbacks given before loading finishes wait in pending; release drops them, so they never
     * run.
     */
    public void runAfter(AssetCallback callback) {
        if (loaded) callback.onFinished();
        else pending.add(callback);
    }

    /** Drops the callbacks still waiting. */
    public void release() {
        pending.clear();
    }
}

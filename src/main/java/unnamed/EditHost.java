/*
 * Services the activity gives the edit screen: showing messages, running a save action, the
 * progress dialog and the image loader.
 */
package unnamed;

import android.view.View;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public interface EditHost {
    void showMessage(View view, String message, int duration);
    void executeSave(BaseActivity.ActionCallback callback);
    BottomSheetDialog getProgressDialog();
    ImageLoader getImageLoader();
}

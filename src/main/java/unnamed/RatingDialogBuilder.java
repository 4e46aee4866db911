package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.lanlador.animbackgroundchanger.AppStorage;

/**
 * The rating prompt: shown once the app has been opened a number of times. A rating at or above
 * the threshold opens the store page; a lower one writes to the feedback address.
 */
public class RatingDialogBuilder {
    private final Context context;
    private final String feedbackMail;
    private String title = "";
    private String description = "";
    private boolean cancelable = true;
    private int color;
    private int ratingThreshold = 4;
    private RatingDialogCallback callback;
    private RatingListener ratingListener;

    public RatingDialogBuilder(Context context, String feedbackMail) {
        this.context = context;
        this.feedbackMail = feedbackMail;
    }

    public RatingDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RatingDialogBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public RatingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RatingDialogBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public RatingDialogBuilder setRatingThreshold(int ratingThreshold) {
        this.ratingThreshold = ratingThreshold;
        return this;
    }

    public RatingDialogBuilder setCallback(RatingDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public RatingDialogBuilder setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
        return this;
    }

    /**
     * Counts this opening; from the given count on, the prompt shows until the user has rated.
     */
    public void showAfter(int times) {
        SharedPreferences prefs = context.getSharedPreferences("ratingdialog", Context.MODE_PRIVATE);
        int opened = prefs.getInt("opened", 0) + 1;
        prefs.edit().putInt("opened", opened).commit();
        if (opened < times || prefs.getBoolean("rated", false)) return;

        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // Only the filled stars take the colour; the empty ones keep the theme's.
        ((LayerDrawable) ratingBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The dialog stretches its view: the bar sits in a frame and keeps its five stars' width.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(description)
                .setCancelable(cancelable).setView(frame).show();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                context.getSharedPreferences("ratingdialog", Context.MODE_PRIVATE).edit().putBoolean("rated", true).commit();
                dialog.dismiss();
                if (ratingListener != null) ratingListener.onRatingSelected((int) rating);
                if (rating >= ratingThreshold) {
                    AppStorage.openPage(context, context.getPackageName());
                } else {
                    context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail)));
                }
            }
        });
    }
}

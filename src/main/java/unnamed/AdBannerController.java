package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Shows a banner in a screen's ad container while the config enables ads, and follows the
 * screen's pause, resume and destroy.
 */
public class AdBannerController {
    private final Context context;
    private AdView adView;

    public AdBannerController(Context context) {
        this.context = context;
    }

    public void loadBanner(ViewGroup parent) {
        if (!TopicSubscriber.getInstance().isAdsEnabled()) return;
        adView = new AdView(context);
        parent.addView(adView);
        adView.loadAd();
    }

    public void pause() {
        if (adView != null) adView.pause();
    }

    public void resume() {
        if (adView != null) adView.resume();
    }

    public void destroy() {
        if (adView != null) adView.destroy();
    }
}

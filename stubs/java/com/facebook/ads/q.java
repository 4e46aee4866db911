// Stand-in for the Facebook Audience Network native ad (not served): loading just reports success.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class q implements b {
    private final Context context;
    private final String placementId;
    private s listener;
    private boolean destroyed;
    private View adView;
    private MediaView mediaView;
    private AdIconView iconView;
    private List<View> clickableViews;

    public q(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Sets the ad listener. */
    public void a(s listener) {
        this.listener = listener;
    }

    /** Loads the ad: reports it loaded on the main looper. */
    public void a(r.b mediaCacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) listener.a(q.this);
            }
        });
    }

    /** Is the ad invalidated. */
    public boolean j() {
        return false;
    }

    /** Unregisters the views (nothing to undo here). */
    public void w() {
    }

    /** Destroys the ad. */
    public void i() {
        destroyed = true;
    }

    /** Has a call to action. */
    public boolean l() {
        return true;
    }

    /** Advertiser name. */
    public String n() {
        return "Advertiser";
    }

    /** Body text. */
    public String o() {
        return "Ad";
    }

    /** Call-to-action text. */
    public String p() {
        return "Open";
    }

    /** Social context. */
    public String q() {
        return "";
    }

    /** Sponsored label. */
    public String r() {
        return "Sponsored";
    }

    /** Registers the ad views for interaction (only remembered). */
    public void a(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        this.adView = view;
        this.mediaView = mediaView;
        this.iconView = iconView;
        this.clickableViews = clickableViews;
    }
}

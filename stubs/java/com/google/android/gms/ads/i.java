// Stand-in for MobileAds (ads are not served): initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    /** initialize(context, appId). */
    public static void a(Context context, String appId) {
    }
}

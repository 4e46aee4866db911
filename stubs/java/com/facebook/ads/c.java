// Stand-in for the Facebook Audience Network AdChoicesView (empty layout, no network).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class c extends LinearLayout {
    public c(Context context, q ad, boolean expandable) {
        super(context);
    }
}

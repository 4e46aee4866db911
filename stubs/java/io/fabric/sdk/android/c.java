// Stand-in for Fabric (crash reporting is not rebuilt): starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class c {
    /** with(context, kits). */
    public static void a(Context context, Object... kits) {
    }
}

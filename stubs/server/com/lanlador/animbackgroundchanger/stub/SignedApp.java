// Application class used under Robolectric: sets up what an install on a phone would (signing certificate, ANDROID_ID, Picasso's provider) before MyApp starts.
package com.lanlador.animbackgroundchanger.stub;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;

import com.lanlador.animbackgroundchanger.MyApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

public class SignedApp extends MyApp {
    /** The ANDROID_ID given to the device when it has none. */
    public static final String ANDROID_ID = "5f3c2a9e1b7d4086";

    @Override
    public void onCreate() {
        // The package is signed with ApiServer.CERT, so HasStatic.getAppSignature gives ApiServer.key().
        Signature[] signatures = {new Signature(ApiServer.CERT)};
        PackageInfo info = Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            Shadows.shadowOf(signingInfo).setSignatures(signatures);
            info.signingInfo = signingInfo;
        }
        if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        }
        // Declared in the manifest; Picasso.get() needs it created at start.
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }
}

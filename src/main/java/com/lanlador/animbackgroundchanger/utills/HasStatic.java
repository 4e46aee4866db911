/*
 * Derives identifier strings for the app and the device. getAppSignature reduces the signing
 * certificate's SHA-256 digest to a String.hashCode value, and getKey, getPassword and
 * getNativeArgument all return that same string. getDeviceIdHash turns the Android ID into a
 * 32-digit MD5 hex string.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class HasStatic {
    @Keep
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static String getAppSignature(Context context) {
        ArrayList<String> digests = new ArrayList<>();
        try {
            // Each signature is hashed with SHA-256 and Base64-encoded; on a lookup or digest
            // error the loop stops with the list as it is.
            for (Signature signature : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest instance = MessageDigest.getInstance("sha256");
                instance.update(signature.toByteArray());
                digests.add(Base64.encodeToString(instance.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException unused) {
        }
        // Only the first signature counts. The result is the decimal String.hashCode of its Base64
        // text, including the trailing newline that Base64.DEFAULT adds.
        return String.valueOf(digests.get(0).hashCode());
    }

    /** The key of the app's encrypted config values. */
    public static String getKey(Context context) {
        // All three accessors return the same value, so the key, password and native argument are
        // identical.
        return getAppSignature(context);
    }

    /** The password of the frame archives. */
    public static String getPassword(Context context) {
        return getAppSignature(context);
    }

    /** The last argument of the native colour select. */
    public static String getNativeArgument(Context context) {
        return getAppSignature(context);
    }

    public static String getDeviceIdHash(Context context) {
        String string = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // The ID is encoded with the platform default charset; its hex characters are ASCII,
            // so length() equals the byte count.
            instance.update(string.getBytes(), 0, string.length());
            // "%032X" pads the digest to 32 uppercase hex digits, so a digest starting with zero
            // bytes keeps its full width.
            string = String.format("%032X", new BigInteger(1, instance.digest()));
        } catch (NoSuchAlgorithmException unused) {
            string = string.substring(0, 32);
        }
        return "" + string;
    }
}

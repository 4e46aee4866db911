/*
 * encrypt and decrypt undo each other for the same key string: each builds a new Cipher through
 * cipher, and encrypt's Base64 output without line breaks is read back by decrypt's default Base64
 * decoding.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (javax.crypto's default "AES" transformation) under the SHA-256 of the key string; the
 * cipher text travels as Base64 without line breaks.
 */
public class CipherUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT)), UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        // SHA-256 always yields 32 bytes, so any key string, whatever its length, becomes a
        // 256-bit AES key.
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), "AES"));
        return cipher;
    }
}

package com.cyrevel.cars2017.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The save format's encryption: AES-GCM under a key hashed from the key string, with a random IV
 * in front of the cipher text, all as Base64 text so that it fits a preferences string.
 */
public class SaveCipher
{
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String key, String text) throws Exception
    {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call, because GCM must not reuse an IV under one key. The same text
        // therefore encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyFrom(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

        byte[] output = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        // Layout is a 12-byte IV, then cipher text, then a 16-byte tag. Ten bytes of text give 38
        // bytes, or 52 Base64 characters.
        System.arraycopy(sealed, 0, output, IV_LENGTH, sealed.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not encrypt's output under the same key.
     */
    public static String decrypt(String key, String text) throws Exception
    {
        byte[] input = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 12 bytes are the IV, and the rest is cipher text and tag.
        cipher.init(Cipher.DECRYPT_MODE, keyFrom(key), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyFrom(String key) throws Exception
    {
        // SHA-256 gives 32 bytes, so any key string yields an AES-256 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}

/*
 * Produces and uses the symmetric keys of the encrypted requests: newKey draws 16 random bytes,
 * encrypt puts the nonce it used in front of its output, and decrypt reads the nonce back from
 * that same place. Both sides must keep this 12-byte prefix layout and the 128-bit tag at the end.
 */
package com.obvanix.utils;

import android.content.Context;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encrypted requests' protocol: a fresh AES-128 key for each request, and AES/GCM with a
 * random 12-byte IV that leads the sealed bytes.
 */
public class NativeUtils {
    /**
     * One generator serves both the keys and the nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new per-request key.
     */
    public static byte[] newKey(Context context) {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    /**
     * Opens data that encrypt (or the server) sealed with key.
     */
    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is bytes 0 to 11 and the tag is the last 16 bytes, so valid input is at least 28
        // bytes; input that is shorter, altered or sealed under another key throws instead of
        // returning bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
        return cipher.doFinal(data, 12, data.length - 12);
    }

    /**
     * Seals data with key: IV followed by the ciphertext and tag.
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        // Example: 5 plaintext bytes give a 33-byte array holding a 12-byte IV, 5 ciphertext bytes
        // and a 16-byte tag.
        byte[] sealed = new byte[12 + data.length + 16];
        // Filling the whole array at random supplies the IV from its first 12 bytes; doFinal then
        // writes ciphertext and tag over everything after them.
        RANDOM.nextBytes(sealed);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        cipher.doFinal(data, 0, data.length, sealed, 12);
        return sealed;
    }
}

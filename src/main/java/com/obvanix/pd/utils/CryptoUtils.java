/*
 * Encrypts text with RSA under a Base64 X.509 public key and returns Base64, so the result can be
 * sent as a form string. The one-argument encrypt takes the key from NetworkClient and passes the
 * UTF-8 bytes to the two-argument one. That one parses the key and builds a new cipher on every
 * call.
 */
package com.obvanix.pd.utils;

import com.obvanix.pd.api.NetworkClient;
import com.obvanix.utils.net.Base64Utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the configured public key, for the values that only the server may read.
 */
public class CryptoUtils {
    /**
     * Base64 of the RSA-encrypted UTF-8 text.
     */
    public static String encrypt(String text) throws Exception {
        return Base64Utils.encode(encrypt(text.getBytes(StandardCharsets.UTF_8), NetworkClient.getVerifyCodePublicKey2()));
    }

    public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey)));
        // PKCS#1 v1.5 padding takes 11 bytes, so one call encrypts at most the key's byte length
        // minus 11. For a 2048-bit key that is 245 bytes of UTF-8; longer input makes doFinal
        // throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}

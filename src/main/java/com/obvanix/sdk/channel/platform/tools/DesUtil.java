/*
 * Turns one server body into text in a single static call that builds the key again on every call
 * from the app key PDManager currently holds, so PDManager's settings must be in place first.
 */
package com.obvanix.sdk.channel.platform.tools;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.net.Base64Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The platform server's failure bodies: Base64 of DES/ECB/PKCS5 text, keyed with the first 8
 * bytes of the MD5 of the app key.
 */
public class DesUtil {
    public static String getPdxvReceiveString(String body) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(PDManager.getInstance().getPdInfo().getAppKey().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Arrays.copyOf keeps bytes 0 to 7 of the 16-byte digest, because a DES key spec takes
        // exactly 8 bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(md5, 8), "DES"));
        // A body that isn't valid Base64, or whose padding doesn't check under this key, throws to
        // the caller instead of returning text.
        return new String(cipher.doFinal(Base64Utils.decode(body)), StandardCharsets.UTF_8);
    }
}

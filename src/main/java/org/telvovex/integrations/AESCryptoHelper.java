package org.telvovex.integrations;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the game's strings: the key text is hashed (SHA-256, first 128 bits) into the AES key,
 * the text is encrypted as UTF-8 with PKCS5 padding and handed back as Base64. The same text and
 * key always give the same result.
 */
public class AESCryptoHelper {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String key, String cleartext) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(key));
        return Base64.encodeToString(cipher.doFinal(cleartext.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(key));
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }
}

package com.evrovan.passportsdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher the SSO exchange shares with the passport server (sign, stoken, voucher service,
 * newsgid): AES/ECB/PKCS5Padding under the MD5 of the key text (UTF-8), the cipher text in
 * Base64 without line breaks.
 */
public class EnOrDecryped {

    public static String encryptSSO(String plain, String key) throws Exception {
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptSSO(String encrypted, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}

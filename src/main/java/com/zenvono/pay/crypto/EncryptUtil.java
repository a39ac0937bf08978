/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters. A null text
 * throws NullPointerException at getBytes.
 */
package com.zenvono.pay.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public final class EncryptUtil {

    private EncryptUtil() {
    }

    /**
     * @return 小写十六进制的MD5摘要
     */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints a byte as unsigned, so 0x0a gives "0a" and
                // the byte -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to happen. It is
            // rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}

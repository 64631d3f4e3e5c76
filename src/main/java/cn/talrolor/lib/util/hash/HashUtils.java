/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as hex text.
 */
package cn.talrolor.lib.util.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class HashUtils {

    /**
     * 字符串的 MD5 (32 位小写十六进制)
     */
    public static String hash(String text) {
        try {
            // String.valueOf turns null into the text "null", so hash(null) equals hash("null")
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte's unsigned value in two digits, e.g. -1 gives "ff" and 5
                // gives "05", so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Computes MD5 digests and renders them as hex; the String overload hashes the UTF-8 bytes.
 */
package com.free.base.helper.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    /**
     * MD5 digest of the string as upper-case hex; callers lower-case it.
     */
    public static String encode(String str) {
        return encode(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02X turns every byte, negative ones included, into exactly two hex digits, e.g.
                // -1 becomes FF, so a 16-byte digest always gives 32 characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always present on Java and Android, so this path is wrapped as unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }
}

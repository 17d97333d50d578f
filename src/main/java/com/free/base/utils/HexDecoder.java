/*
 * Decodes a string of hex digit pairs into UTF-8 text. Any failure, such as null input or an odd
 * length where the last pair reads past the end, yields an empty string.
 */
package com.free.base.utils;

public class HexDecoder {
    public static String decode(String str) {
        try {
            byte[] bytes = str.getBytes();
            int length = bytes.length;
            byte[] bArr = new byte[(length >> 1)];
            for (int i = 0; i < length; i += 2) {
                // The key for pair n is (n mod 7) + 1, and the second character of each pair
                // supplies the high nibble. For example, "a3" at pair 0 gives ((3 xor 1) << 4) |
                // 10 = 0x2A.
                byte b = (byte) ((i >> 1) % 7);
                // high nibble is XORed with a rolling key, low nibble is taken as is
                bArr[i >> 1] = (byte) ((((b + 1) & 0xf
                        ^ (byte) ((bytes[i + 1] < 48 || bytes[i + 1] > 57) ? (bytes[i + 1] - 97) + 10
                                : bytes[i + 1] - 48)) << 4)
                        ^ (byte) ((bytes[i] < 48 || bytes[i] > 57) ? (bytes[i] - 97) + 10 : bytes[i] - 48));
            }
            return new String(bArr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Compares the app's package name with a string decoded from a hex key. verify is the entry point
 * the screens call, and isLicenseValid does the comparison through decodeKey.
 */
package com.free.vpn.license;

import android.text.TextUtils;

public class LicenseChecker {

    public static void verify() {
        isLicenseValid();
    }

    public static boolean isLicenseValid() {
        String packageName = com.free.base.helper.util.AppUtils.getPackageName();
        String key = decodeKey("");
        return TextUtils.equals(packageName, key);
    }

    // Decodes a hex string; the high nibble of each byte is XOR-ed with a key cycling from 1 to 7.
    private static String decodeKey(String xKey) {
        try {
            byte[] keyBytes = xKey.getBytes();
            byte[] decodeBytes = new byte[keyBytes.length >> 1];
            byte xorByte = 1;
            int decodeIndex = 0;
            // Each output byte comes from a pair of lowercase hex digits: the first digit becomes
            // the low nibble and the second the high. An odd-length input reads past the end, and
            // the catch turns that into an empty result.
            for (int i = 0; i < keyBytes.length; i += 2) {
                xorByte = (byte) ((decodeIndex % 7) + 1);
                byte firstByte = (byte) (keyBytes[i] >= '0' && keyBytes[i] <= '9' ? keyBytes[i] - '0' : keyBytes[i] - 'a' + 10);
                byte secondByte = (byte) (keyBytes[i + 1] >= '0' && keyBytes[i + 1] <= '9' ? keyBytes[i + 1] - '0' : keyBytes[i + 1] - 'a' + 10);
                decodeBytes[decodeIndex] = (byte) ((secondByte ^= xorByte & (byte) 0xf) << 4 ^ firstByte);
                ++decodeIndex;
            }
            return new String(decodeBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

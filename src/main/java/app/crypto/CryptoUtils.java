/*
 * Turns encoded strings back into text in three ways: AES decryption of Base64 input with a key
 * built from a char array, a position-keyed hex decoding, and a lower-cased pass through
 * EncodeUtils. Each method catches every exception, prints it and returns a fixed fallback value
 * instead of throwing.
 */
package app.crypto;

import android.util.Base64;

import com.free.base.helper.util.EncodeUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static final char[] secretKeyChars = {};

    public static String decryptAes(String str) {
        try {
            Key secretKey = getSecretKey();
            Cipher instance = Cipher.getInstance("AES");
            // Mode 2 is Cipher.DECRYPT_MODE and Base64 flag 2 is NO_WRAP; any failure in key
            // setup, decoding or decryption returns the literal error_1, so callers must test for
            // it.
            instance.init(2, secretKey);
            return new String(instance.doFinal(Base64.decode(str, 2)));
        } catch (Exception e) {
            e.printStackTrace();
            return "error_1";
        }
    }

    public static String decodeHex(String str) {
        try {
            byte[] bytes = str.getBytes();
            int length = bytes.length;
            byte[] decoded = new byte[(length >> 1)];
            int i = 0;
            int i2 = 0;
            // Each pair of hex digits gives one byte; the high digit is xored with a key derived from the position
            while (i < length) {
                byte key = (byte) (i2 % 7 + 1);
                // The first digit of each pair is the low nibble and the second the high nibble,
                // with non-digits read as lowercase a-f. Example: "31" at position 0 gives low 3,
                // high 1 xor key 1 = 0, so byte 0x03. An odd-length input reads past the end, and
                // the catch returns "".
                byte low = (byte) (bytes[i] < 48 || bytes[i] > 57 ? (bytes[i] - 97) + 10 : bytes[i] - 48);
                i++;
                decoded[i2] = (byte) ((((key & 0xf) ^ ((byte) (bytes[i] < 48 || bytes[i] > 57 ? (bytes[i] - 97) + 10 : bytes[i] - 48))) << 4) ^ low);
                i++;
                i2++;
            }
            return new String(decoded, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decodeLowerCase(String str) {
        try {
            return EncodeUtils.encode(str).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Key getSecretKey() {
        return new SecretKeySpec((new String(secretKeyChars) + "").getBytes(), "AES");
    }
}

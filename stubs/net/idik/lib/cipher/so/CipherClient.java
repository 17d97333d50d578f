/*
 * Each getter reads a cipher.* system property, or a loopback default, before encrypting it.
 */
package net.idik.lib.cipher.so;

import com.free.base.utils.DesCipher;

/**
 * Stand-in for the native store of hidden strings. Its values come from settings that point at this
 * machine (system properties), DES-encrypted by the project's own DesCipher as the callers expect.
 */
public final class CipherClient {
    private CipherClient() {
    }

    private static String value(String key, String def) {
        return DesCipher.encryptString(System.getProperty(key, def));
    }

    public static String ini() {
        return value("cipher.ini", "127.0.0.1");
    }

    public static String server1() {
        return value("cipher.server1", "http://127.0.0.1:8081/config?country=%s");
    }

    public static String server2() {
        return value("cipher.server2", "http://127.0.0.1:8082/config?country=%s");
    }
}

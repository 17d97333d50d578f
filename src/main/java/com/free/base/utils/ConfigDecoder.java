/*
 * Returns its argument unchanged, null included, so callers get back the same reference.
 */
package com.free.base.utils;

/**
 * The bundled OpenVPN template is kept as plain text, so decoding hands it back unchanged.
 */
public final class ConfigDecoder {
    private ConfigDecoder() {
    }

    public static String decode(String str) {
        return str;
    }
}

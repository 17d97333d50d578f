/*
 * Reads a named file from the app's assets into a String with the platform default charset,
 * copying through a 1024-byte buffer until read returns -1.
 */
package com.free.base.utils;

import com.free.base.helper.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    public static String readAsset(String fileName) {
        String content = null;
        InputStream input = null;
        try {
            input = Utils.getApp().getAssets().open(fileName);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            content = new String(byteArrayOutputStream.toByteArray());
            try {
                input.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
            }
        } catch (IOException e) {
            // Any IOException, including a missing asset, is printed and null is returned, so
            // callers must handle null.
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is also released when read throws before the inner
            // close is reached.
            CloseUtils.closeQuietly(input);
        }
        return content;
    }
}

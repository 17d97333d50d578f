/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the key and IV from
 * DesKeys. Ciphertext is carried as Base64 text, and feeding the output of encryptString to
 * decryptString returns the original string.
 */
package com.free.base.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import unnamed.DesKeys;

public class DesCipher {
    public static String decryptString(String str) {
        return decryptBytes(str.getBytes());
    }

    public static String decryptBytes(byte[] bArr) {
        try {
            // Flag 0 is Base64.DEFAULT, and mode 2 below is Cipher.DECRYPT_MODE. Bad Base64, wrong
            // padding or a key error all end in null rather than an exception.
            byte[] decode = Base64.decode(bArr, 0);
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DesKeys.key));
            Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            instance.init(2, generateSecret, new IvParameterSpec(DesKeys.iv));
            return new String(instance.doFinal(decode));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptString(String str) {
        return encryptBytes(str.getBytes());
    }

    public static String encryptBytes(byte[] bArr) {
        try {
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DesKeys.key));
            Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE. Base64.DEFAULT output wraps long lines and ends with
            // a newline, which the decode side accepts.
            instance.init(1, generateSecret, new IvParameterSpec(DesKeys.iv));
            return Base64.encodeToString(instance.doFinal(bArr), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

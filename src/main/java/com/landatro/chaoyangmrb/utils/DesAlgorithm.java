/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding and returns the ciphertext
 * Base64-encoded without line breaks. Both the text and the key are taken as UTF-8 bytes.
 */
package com.landatro.chaoyangmrb.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（ECB/PKCS5Padding，结果 Base64）
 */
public class DesAlgorithm {

    public static String encrypt(String data, String key) throws Exception {
        // DESKeySpec uses the first 8 key bytes and throws if fewer than 8 are given.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}

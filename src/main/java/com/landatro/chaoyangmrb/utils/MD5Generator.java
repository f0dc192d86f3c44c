/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; any failure is
 * rethrown unchecked.
 */
package com.landatro.chaoyangmrb.utils;

import java.security.MessageDigest;

/**
 * MD5：32 位小写十六进制
 */
public class MD5Generator {

    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0-255, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

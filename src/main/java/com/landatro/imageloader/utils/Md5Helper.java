/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters for use as cache keys;
 * a missing MD5 provider becomes an IllegalStateException.
 */
package com.landatro.imageloader.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存key生成：字符串的MD5（32位小写十六进制）
 */
public class Md5Helper {

    public static String toMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask and %02x pad each byte to two digits: byte 10 gives 0a and -1
                // gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Returns the MD5 digest of the text's ASCII bytes as 32 lowercase hex characters, or an empty
 * string if hashing throws.
 */
package com.view.ppcs.util;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String text) {
        String str = "";
        try {
            final byte[] bytes = text.getBytes("ascii");
            final byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            final StringBuffer hexString = new StringBuffer();
            for (final byte b : digest) {
                // "%02x" pads to two digits, so byte 0x0a gives "0a".
                hexString.append(String.format("%02x",b&0xff));
            }
            str = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}

/*
 * Hashes a string's bytes in SecureConstant.ENCODING with MD5 and returns the 16-byte digest as 32
 * lowercase hex characters.
 */
package com.evreno.core.commons.util.secure;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * The lowercase hex MD5 of the text's bytes.
     *
     * @param text
     * @return
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(SecureConstant.ENCODING));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0 to 255, so byte -1 prints "ff"; %02x pads
                // small values, so 10 prints "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as the NullPointerException from a null text, is printed and
            // rethrown unchecked.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }
}

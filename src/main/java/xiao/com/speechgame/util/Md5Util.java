package xiao.com.speechgame.util;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * 小写十六进制的MD5
     */
    public static String md5(String s) {
        try {
            // MD5 and UTF-8 are always present on the platform. Any failure, including a null s,
            // surfaces unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masks to 0..255 so each byte yields exactly two digits, 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

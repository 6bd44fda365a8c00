package app.base.common.util;

import java.security.MessageDigest;

/**
 * The token the older API endpoints take: the MD5 of the given text, in lower-case hex.
 */
public class TokenUtil {

    public static String generateToken(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

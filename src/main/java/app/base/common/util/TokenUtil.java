package app.base.common.util;

import java.security.MessageDigest;

/**
 * The token the older API endpoints take: the MD5 of the given text, in lower-case hex.
 */
public class TokenUtil {

    public static String generateToken(String s) {
        try {
            return AppUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }
}

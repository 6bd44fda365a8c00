/*
 * Reports whether a string is null or has no characters.
 */
package security.sdk.device.core.util;

public class ReportUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

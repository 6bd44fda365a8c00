/*
 * Server reply to a setup call, adding session, token and config fields to the readiness state and
 * reducing them to a numeric status.
 */
package security.sdk.device.core.model;

import security.sdk.device.core.util.ReportUtils;

public class ReportResponse extends ReportBase {
    public String apiVersion;
    public String userId;
    public String key;
    public String sessionId;
    public String token;
    public String resultCode;
    public String channel = "";
    // "1" means enabled
    public String enabledFlag;
    public String endpoint;

    /**
     * Yields 1 when ready with a non-empty key, 2 when ready without one or not ready for other
     * reasons, and 3 when not ready with status APPKEY_ERROR.
     */
    public int getStatus() {
        int result = 0;
        if (ready) {
            if (ReportUtils.isEmpty(key)) {
                result = 2;
            } else {
                result = 1;
            }
        } else {
            if ("APPKEY_ERROR".equals(statusMessage)) {
                result = 3;
            } else {
                result = 2;
            }
        }
        return result;
    }

    /**
     * A null code reads as "0".
     */
    public String getResultCode() {
        return (resultCode == null ? "0" : resultCode);
    }

    public boolean isEnabled() {
        return "1".equals(enabledFlag);
    }
}

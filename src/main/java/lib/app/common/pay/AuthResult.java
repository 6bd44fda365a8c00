/*
 * Turns an Alipay authorisation result map into its status and the code, user id and auth code
 * parsed from its result text; a null map leaves every field at its initial value.
 */
package lib.app.common.pay;

import java.util.Map;

/**
 * The result map of an Alipay authorisation: resultStatus, and the result_code, user_id and auth_code
 * taken from the "key=value&..." result text (quotes removed when removeBrackets is set).
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String userId = "";
    private String authCode = "";

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result != null) {
            // Each "&"-separated pair is checked against all three prefixes, so a key that appears
            // twice keeps its last value and a pair matching none of them is skipped.
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = pair.substring("result_code=".length());
                    if (removeBrackets) {
                        // Only the result code loses its quotes: result_code="200" gives 200,
                        // while user_id and auth_code keep theirs.
                        resultCode = resultCode.replace("\"", "");
                    }
                }
                if (pair.startsWith("user_id=")) {
                    userId = pair.substring("user_id=".length());
                }
                if (pair.startsWith("auth_code=")) {
                    authCode = pair.substring("auth_code=".length());
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};result={" + result + "}";
    }
}

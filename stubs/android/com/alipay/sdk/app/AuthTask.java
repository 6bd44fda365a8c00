/*
 * Stand-in for the Alipay SDK's AuthTask (Alipay sign-in), which no package registry serves.
 * Nobody is ever signed in: every authorisation answers as cancelled by the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** Always the cancelled result: resultStatus "6001". */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}

package com.quaderel.xgnyytbx.ety;

/**
 * The WeChat access-token reply; the app keeps the user's openid from it.
 */
public class AccessToken {
    public String openid;

    public String getOpenid() {
        return openid;
    }
}

package com.dorrezo.m.thirdloginshare;

/**
 * The QQ login result, read by Gson from the SDK's JSON.
 */
public class QQResponse {
    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }
}

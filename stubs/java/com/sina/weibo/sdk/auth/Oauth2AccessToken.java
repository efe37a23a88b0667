package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk.auth.Oauth2AccessToken). */
public class Oauth2AccessToken {
    private String uid;
    private String token;

    /** Reads the token from an authorization result ("uid", "access_token"). */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.uid = bundle.getString("uid");
        accessToken.token = bundle.getString("access_token");
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}

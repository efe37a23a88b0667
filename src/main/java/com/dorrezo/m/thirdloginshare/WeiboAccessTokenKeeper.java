/*
 * Saves the Weibo uid and token string to a private preferences file, rebuilds an
 * Oauth2AccessToken from them on read and wipes the file on clear. Writes use apply, so they reach
 * disk asynchronously, though a read later in the same process already sees the new values.
 */
package com.dorrezo.m.thirdloginshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's preferences.
 */
public class WeiboAccessTokenKeeper {
    private static final String PREFS_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .apply();
    }

    /**
     * The stored token; one without a token string (not valid) when none was stored.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        Bundle bundle = new Bundle();
        // Missing keys read as empty strings, so the bundle always holds both keys before the SDK
        // parses it.
        bundle.putString(KEY_UID, prefs.getString(KEY_UID, ""));
        bundle.putString(KEY_ACCESS_TOKEN, prefs.getString(KEY_ACCESS_TOKEN, ""));
        return Oauth2AccessToken.parseAccessToken(bundle);
    }

    public static void clear(Context context) {
        // Removes every key in the file, not just the two written above.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

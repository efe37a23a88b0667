package com.dorrezo.reader.utils;

import com.dorrezo.reader.app.App;

/**
 * The saved login token, as the server gave it (it is sent as the Authorization header).
 */
public class TokenManager {

    private static final String KEY_TOKEN = "token";

    public static void saveToken(String token) {
        PrefsUtil.put(App.getInstance().getApplicationContext(), KEY_TOKEN, token);
    }

    /** The saved token, "" when none is saved. */
    public static String getToken() {
        return PrefsUtil.get(App.getInstance().getApplicationContext(), KEY_TOKEN, "");
    }
}

package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): gives this install one client id,
 * kept in preferences. It delivers no push messages.
 */
public class PushManager {
    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts push: makes this install's client id on the first call. */
    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            prefs.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** This install's client id; null until initialize has run. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
    }
}

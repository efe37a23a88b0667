package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for the Crashlytics crash-report kit (com.crashlytics.android.Crashlytics): reports nothing. */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    /**
     * Only logs; Crashlytics itself keeps these user values for crash reports.
     */
    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier set");
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email set");
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name set");
    }
}

package com.dorrezo.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a page analytics SDK (com.dorrezo.analytics.PageAnalytics): plain, it sends
 * nothing; with debug on it writes a log line per record.
 */
public class PageAnalytics {
    private static final String TAG = "PageAnalytics";

    public static boolean enabled;
    private static boolean debug;

    public static void init(Context context, String appKey, String channel) {
        record("init, channel " + channel);
    }

    public static void setDebug(boolean debug) {
        PageAnalytics.debug = debug;
    }

    /** A screen comes to the front. */
    public static void onPageResume(Activity activity, String pageName) {
        record("resume " + activity.getClass().getSimpleName() + " " + pageName);
    }

    /** A screen leaves the front. */
    public static void onPagePause(Activity activity, String pageName) {
        record("pause " + activity.getClass().getSimpleName() + " " + pageName);
    }

    /** A page inside a screen (a fragment) is shown. */
    public static void onPageStart(String pageName) {
        record("page start " + pageName);
    }

    /** A page inside a screen (a fragment) is hidden. */
    public static void onPageEnd(String pageName) {
        record("page end " + pageName);
    }

    public static void onEvent(String eventId) {
        record("event " + eventId);
    }

    /** Sends what is recorded; this stand-in keeps nothing to send. */
    public static void flush(Context context) {
        record("flush");
    }

    private static void record(String what) {
        if (enabled && debug) {
            Log.d(TAG, what);
        }
    }
}

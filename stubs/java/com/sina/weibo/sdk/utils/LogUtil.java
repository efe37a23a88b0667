package com.sina.weibo.sdk.utils;

import android.util.Log;

/** Stand-in for the Weibo SDK's logger (com.sina.weibo.sdk.utils.LogUtil): writes to android.util.Log. */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

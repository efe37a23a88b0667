package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent). Login and share answer
 * through the listener that the user cancelled.
 */
public class Tencent {
    private static final String TAG = "Tencent";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "QQ login: cancelled");
        listener.onCancel();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "QQ share: cancelled");
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "Qzone share: cancelled");
        listener.onCancel();
    }

    /**
     * Hands an activity result to the listener when it belongs to a QQ request. This stand-in
     * starts none, so no result is its own.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

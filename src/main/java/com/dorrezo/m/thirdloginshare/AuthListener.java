package com.dorrezo.m.thirdloginshare;

import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Outcome of a third-party login or share. Callers override what they act on; by default each
 * outcome is only logged. It is also the Weibo SDK's listener for Weibo logins.
 */
public class AuthListener implements WeiboAuthListener {
    private static final String TAG = "AuthListener";

    public void onSuccess(Object value) {
        Log.i(TAG, "success: " + value);
    }

    public void onError(Exception e) {
        Log.i(TAG, "error: " + e);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "cancelled");
    }

    @Override
    public void onComplete(Bundle values) {
        Log.i(TAG, "weibo complete");
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Log.i(TAG, "weibo error: " + e);
    }
}

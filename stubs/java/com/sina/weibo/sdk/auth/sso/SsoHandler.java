package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler):
 * authorize answers that the user cancelled.
 */
public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Log.i("SsoHandler", "Weibo authorize: cancelled");
        listener.onCancel();
    }

    /** Hands on the result of a sign-in activity; this stand-in starts none. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

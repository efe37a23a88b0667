package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI). */
public interface IWeiboShareAPI {

    boolean registerApp();

    /** Sends a share request to the Weibo app; false when it could not be sent. */
    boolean sendRequest(Activity activity, BaseRequest request);

    /** Sends a share request with a stored token; the outcome reaches the listener. */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);
}

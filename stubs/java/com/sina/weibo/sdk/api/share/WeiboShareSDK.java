package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's share factory (com.sina.weibo.sdk.api.share.WeiboShareSDK). The API
 * it gives reports that the Weibo app is absent and sends nothing.
 */
public class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";
    private static final String APP_ABSENT = "Weibo app is not installed";

    /**
     * Unlike the real SDK, which works with an installed Weibo app, every method here returns
     * false, and the token path reports a WeiboException to the listener.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.i(TAG, APP_ABSENT);
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Log.i(TAG, APP_ABSENT + ": share not sent");
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                       WeiboAuthListener listener) {
                Log.i(TAG, APP_ABSENT + ": share not sent");
                listener.onWeiboException(new WeiboException(APP_ABSENT));
                return false;
            }
        };
    }
}

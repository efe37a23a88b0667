package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. The handle it gives reports that the WeChat app is
 * not installed and sends nothing.
 */
public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean registerApp(String appId) {
                Log.i(TAG, "WeChat app is not installed: registerApp " + appId + " ignored");
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i(TAG, "WeChat app is not installed: " + req.getClass().getSimpleName() + " not sent");
                return false;
            }
        };
    }
}

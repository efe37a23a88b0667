package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI), as far as the app
 * calls it.
 */
public interface IWXAPI {

    /** Version of the installed WeChat app's API; 0 when WeChat is not installed. */
    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    /** Hands a request to the WeChat app; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Hands the answer that WeChat started an entry activity with to the handler; false for another intent. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

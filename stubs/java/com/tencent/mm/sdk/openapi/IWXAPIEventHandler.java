package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's answer handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
 * as far as the app implements it.
 */
public interface IWXAPIEventHandler {

    /** Receives WeChat's answer to a request of the app. */
    void onResp(BaseResp resp);
}

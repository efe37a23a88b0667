/*
 * Receives WeChat's callback intent and hands it to the WeChat SDK, which reports the response to
 * onResp. Login answers (SendAuth.Resp) are posted on the app's RxBus. The activity finishes at
 * once after handling, so it never stays on screen.
 */
package com.kong.app.book.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dorrezo.m.thirdloginshare.Constants;
import com.dorrezo.reader.events.RxBus;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands the answer to a WeChat login here; the login screen hears the SendAuth.Resp.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Constants.Weichat.APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are dropped here; WXPayEntryActivity overrides onResp to handle pay
        // answers.
        if (resp instanceof SendAuth.Resp) {
            RxBus.getInstance().post(resp);
        }
    }
}

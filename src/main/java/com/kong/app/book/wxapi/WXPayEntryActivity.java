package com.kong.app.book.wxapi;

import com.dorrezo.reader.events.ChargeEvent;
import com.dorrezo.reader.events.RxBus;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat hands the answer to a WeChat pay here; the recharge page hears it as a ChargeEvent.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        ChargeEvent event = new ChargeEvent();
        event.errCode = resp.errCode;
        RxBus.getInstance().post(event);
    }
}

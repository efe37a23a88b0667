package com.dorrezo.reader.cmread;

import com.cmread.sdk.OrderListener;
import com.dorrezo.reader.utils.Logger;

/**
 * Hears how an order on the mobile-reading store's page ended.
 */
public class CmReadListener implements OrderListener {

    @Override
    public void onSuccess() {
        Logger.getInstance().log("移动和阅读订购成功");
    }

    @Override
    public void onFailure(String errorStatus, String text) {
        Logger.getInstance().log("移动和阅读订购失败:" + errorStatus + ";" + text);
    }
}

package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;

/**
 * Server calls of the recharge and sign pages (RechargeWebPageActivity).
 */
public class RechargePresenter extends BookActionPresenter<RechargeWebPageActivity> {

    public RechargePresenter(RechargeWebPageActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }
}

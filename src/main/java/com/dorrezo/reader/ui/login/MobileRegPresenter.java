/*
 * Builds the mobile-registration params and sends them through UserLoginPresenter's shared login
 * call. On success the view's loginSuccess gets the new user. On failure the view is told of the
 * error, and only a RestError's message is shown as a toast.
 */
package com.dorrezo.reader.ui.login;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;

import java.util.HashMap;

/**
 * Registers a mobile number with its SMS code and password; the server logs the new user in.
 */
public class MobileRegPresenter extends UserLoginPresenter<MobileRegActivity> {

    public MobileRegPresenter(MobileRegActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }

    public void register(String mobile, String smsCode, String password) {
        HashMap<String, Object> params = new HashMap<>();
        // "via" tells the server which way of logging in the other fields belong to.
        params.put("via", "mobile");
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        params.put("password", password);
        login(params);
    }

    @Override
    protected void onLoginError(Throwable e) {
        // The error state is set for every failure, before any message is shown.
        view.loginError();
        if (e instanceof RestError) {
            view.showToast(e.getMessage());
        }
    }
}

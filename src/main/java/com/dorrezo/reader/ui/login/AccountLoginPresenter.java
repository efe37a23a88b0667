/*
 * Builds the account-and-password login request and hands it to UserLoginPresenter's shared login
 * flow, turning failures into the activity's account-login error.
 */
package com.dorrezo.reader.ui.login;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;

import java.util.HashMap;

/**
 * Logs in with an account (user name or mobile number) and its password.
 */
public class AccountLoginPresenter extends UserLoginPresenter<DorrezoAccountLoginActivity> {

    public AccountLoginPresenter(DorrezoAccountLoginActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }

    public void login(String account, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "account");
        params.put("account", account);
        params.put("password", password);
        // The inherited login sends the request and handles success.
        login(params);
    }

    @Override
    protected void onLoginError(Throwable e) {
        // Only a RestError's message is passed on; other failures pass null.
        view.dorrezoAccountLoginError(e instanceof RestError ? e.getMessage() : null);
    }
}

package com.dorrezo.reader.ui.login;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.rx.ApiSubscriber;

import java.util.HashMap;

/**
 * Logs in with an account (user name or mobile number) and its password.
 */
public class AccountLoginPresenter {

    private DorrezoAccountLoginActivity view;
    private ApiServiceManager apiServiceManager;

    public AccountLoginPresenter(DorrezoAccountLoginActivity view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    public void login(String account, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "account");
        params.put("account", account);
        params.put("password", password);
        apiServiceManager.login(params).subscribe(new ApiSubscriber<User>() {
            @Override
            public void onNext(User user) {
                view.loginSuccess(user);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dorrezoAccountLoginError(e instanceof RestError ? e.getMessage() : null);
            }
        });
    }
}

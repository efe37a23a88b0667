package com.dorrezo.reader.ui.login;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.rx.ApiSubscriber;

import java.util.HashMap;

/**
 * Registers a mobile number with its SMS code and password; the server logs the new user in.
 */
public class MobileRegPresenter {

    private MobileRegActivity view;
    private ApiServiceManager apiServiceManager;

    public MobileRegPresenter(MobileRegActivity view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    public void register(String mobile, String smsCode, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "mobile");
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        params.put("password", password);
        apiServiceManager.login(params).subscribe(new ApiSubscriber<User>() {
            @Override
            public void onNext(User user) {
                view.loginSuccess(user);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.loginError();
                if (e instanceof RestError) {
                    view.showToast(e.getMessage());
                }
            }
        });
    }
}

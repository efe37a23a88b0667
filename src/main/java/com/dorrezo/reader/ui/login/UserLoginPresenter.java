package com.dorrezo.reader.ui.login;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;

/**
 * The login call of every way of logging in: the server logs the user in by the params' "via" and
 * its fields and hands back the user.
 */
public abstract class UserLoginPresenter<V extends LoginView> {

    protected V view;
    protected ApiServiceManager apiServiceManager;

    public UserLoginPresenter(V view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    /** The user goes to the view's loginSuccess, a failure to onLoginError. */
    protected void login(HashMap<String, Object> params) {
        apiServiceManager.login(params).subscribe(new ApiSubscriber<User>() {
            @Override
            public void onNext(User user) {
                view.loginSuccess(user);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                onLoginError(e);
            }
        });
    }

    protected abstract void onLoginError(Throwable e);

    /**
     * Logs this device in (the server makes a device-only user on its first login) and keeps the
     * user as the login screens do, before the subscriber gets it.
     */
    public static Observable<User> deviceLogin(ApiServiceManager apiServiceManager) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "device");
        params.put("deviceId", AppUtils.getDeviceId());
        return apiServiceManager.login(params).doOnNext(new Action1<User>() {
            @Override
            public void call(User user) {
                TokenManager.saveToken(user.getToken());
                UserSession.refreshSession();
                Account.deleteAll();
                Account.insert(Account.fromUser(user, 1L));
            }
        });
    }
}

package com.dorrezo.reader.ui.splash;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;

import java.util.HashMap;

import rx.Subscription;

/**
 * The splash screen's login: a device without a saved session logs in as a device user. A login
 * still running when the splash times out is dropped, so the splash goes on only once.
 */
public class LaunchPresenter {

    private SplashActivity view;
    private Subscription loginSubscription;

    public LaunchPresenter(SplashActivity view) {
        this.view = view;
    }

    /**
     * Logs this device in (the server makes a device-only user on its first login) and keeps the
     * user as the login screens do.
     */
    public void autoLogin() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "device");
        params.put("deviceId", AppUtils.getDeviceId());
        loginSubscription = ApiServiceManager.getInstance().login(params).subscribe(new ApiSubscriber<User>() {
            @Override
            public void onNext(User user) {
                TokenManager.saveToken(user.getToken());
                UserSession.refreshSession();
                Account.deleteAll();
                Account.insert(Account.fromUser(user, 1L));
                view.autoLoginSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.autoLoginError();
            }
        });
    }

    /**
     * The splash has waited long enough: a login still running is given up and the app goes on
     * without it.
     */
    public void onTimeout() {
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
            view.autoLoginError();
        }
    }
}

package com.dorrezo.reader.ui.splash;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.login.UserLoginPresenter;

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
     * Logs this device in (see UserLoginPresenter.deviceLogin).
     */
    public void autoLogin() {
        loginSubscription = UserLoginPresenter.deviceLogin(ApiServiceManager.getInstance()).subscribe(new ApiSubscriber<User>() {
            @Override
            public void onNext(User user) {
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

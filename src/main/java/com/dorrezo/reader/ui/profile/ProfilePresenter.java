package com.dorrezo.reader.ui.profile;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.events.AccountRefreshEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.UserInfoEvent;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.login.UserLoginPresenter;
import com.dorrezo.reader.utils.UserSession;

/**
 * Server calls of the profile tab: the device login of a logged-out user and the user's profile.
 */
public class ProfilePresenter {

    private ProfileFragment view;
    private ApiServiceManager apiServiceManager;

    public ProfilePresenter(ProfileFragment view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    /**
     * Logs this device in (see UserLoginPresenter.deviceLogin).
     */
    public void requestLogin() {
        UserLoginPresenter.deviceLogin(apiServiceManager).subscribe(new ApiSubscriber<User>() {
            @Override
            public void onNext(User user) {
                RxBus.getInstance().post(new UserInfoEvent());
                RxBus.getInstance().post(new AccountRefreshEvent());
                view.resetLoginView();
            }
        });
    }

    /**
     * Reads the logged-in user's profile (balances and the rest) from the server and keeps it.
     */
    public void loadProfile() {
        apiServiceManager.account().subscribe(new ApiSubscriber<User>() {
            @Override
            public void onNext(User user) {
                Account.insert(Account.fromUser(user, 1L));
                UserSession.refreshSession();
                view.refreshUserInfo();
            }
        });
    }
}

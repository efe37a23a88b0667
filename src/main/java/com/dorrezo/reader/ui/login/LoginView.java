package com.dorrezo.reader.ui.login;

import com.dorrezo.reader.api.model.User;

/**
 * A login screen: it keeps the logged-in user's session.
 */
public interface LoginView {

    void loginSuccess(User user);
}

package com.dorrezo.reader.utils;

import android.content.Context;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Account;

import java.util.List;

/**
 * The current user: the logged-in account of the database, read once and kept until
 * refreshSession or logout.
 */
public class UserSession {

    private static User user;

    /** The application the kept user was read in (a new one, as under tests, reads again). */
    private static App app;

    /** The logged-in user, or null. */
    public static synchronized User getUser() {
        if (user == null || app != App.getInstance()) {
            app = App.getInstance();
            user = null;
            List<Account> accounts = Account.queryLoggedIn();
            if (!accounts.isEmpty()) {
                user = accounts.get(0).getUser();
            }
        }
        return user;
    }

    public static boolean isLoggedIn(Context context) {
        return getUser() != null;
    }

    /** The logged-in user's id, "" when logged out. */
    public static String getUserId() {
        User current = getUser();
        return current == null ? "" : String.valueOf(current.getUserId());
    }

    /** Preference key of the push client id bound to the current user. */
    public static String getClientIdKey() {
        return "clientId" + getUserId();
    }

    /** Drops the kept user, so the next read takes the account stored since. */
    public static synchronized void refreshSession() {
        user = null;
    }

    /** Forgets the stored accounts and the token. */
    public static synchronized void logout() {
        Account.deleteAll();
        TokenManager.saveToken("");
        user = null;
    }
}

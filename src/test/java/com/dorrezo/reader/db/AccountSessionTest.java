package com.dorrezo.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The logged-in user as the login screens store it and every screen reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    /** The login screens' steps: token, session refresh, then the one stored account. */
    private static void logIn(int userId, String nickName, String token) {
        User user = new User();
        user.setUserId(userId);
        user.setNickName(nickName);
        user.setToken(token);
        user.setBalance("10");
        TokenManager.saveToken(user.getToken());
        UserSession.refreshSession();
        Account.deleteAll();
        Account.insert(Account.fromUser(user, 1L));
    }

    @Test
    public void loginSwitchAndLogoutRoundTrip() {
        App app = App.getInstance();
        assertFalse(UserSession.isLoggedIn(app));

        logIn(41, "first", "t1");
        assertTrue(UserSession.isLoggedIn(app));
        assertEquals("41", UserSession.getUserId());

        logIn(42, "second", "t2");
        assertEquals("42", UserSession.getUserId());
        assertEquals("second", UserSession.getUser().getNickName());
        assertEquals("10", UserSession.getUser().getBalance());
        assertEquals("t2", TokenManager.getToken());
        assertEquals(1, Account.queryAll().size());

        UserSession.logout();
        assertFalse(UserSession.isLoggedIn(app));
        assertEquals("", UserSession.getUserId());
        assertEquals("", TokenManager.getToken());
    }
}

/*
 * Walks through login, registration and password login in Robolectric against the stub book server
 * that startApp returns. The tests type into each screen's fields and tap its buttons. Then they
 * wait for a drawable, a toast, a finishing activity or a started intent, because the replies
 * arrive asynchronously. The registration test hands each started intent on to the next screen and
 * reads the image and SMS codes from the server. That lets it log in with the account it has just
 * made and compare the session with the server's user for the saved token.
 */
package com.dorrezo.reader.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubBookServer;

import static com.dorrezo.reader.TestSupport.click;
import static com.dorrezo.reader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, registration and account login against the stub book server, as a new user goes through
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * The stub server, queried for the image code issued to a token and the SMS code sent to a
     * number.
     */
    private StubBookServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startApp();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void showsTheServersImageCodeAndRefusesEmptyFieldsOncePerTap() throws Exception {
        final LoginActivity login = showLogin();
        // Tapping the image asks for a new code; the wait ends once a different drawable object is
        // shown.
        final Drawable first = login.ivImageCode.getDrawable();
        click(login.ivImageCode);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return login.ivImageCode.getDrawable() != first;
            }
        });

        // With the number empty, the first check fails. From here on, the count of shown toasts
        // tells how many checks ran.
        click(login.btn_mobile_login);
        assertEquals(login.getString(R.string.mobile_is_empty), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        login.etMobile.setText("13900000001");
        assertEquals("typing checks nothing", toasts, ShadowToast.shownToastCount());
        click(login.btn_mobile_login);
        assertEquals(login.getString(R.string.image_code_is_empty), ShadowToast.getTextOfLatestToast());
        // On the second tap the number is filled but the image code is empty, so exactly one more
        // toast appears.
        assertEquals("one tap, one check", toasts + 1, ShadowToast.shownToastCount());
        // No screen is started while a field is empty.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newNumberRegistersThenLogsInWithItsPassword() throws Exception {
        String mobile = "13900000002";
        LoginActivity login = showLogin();
        login.etMobile.setText(mobile);
        // Types the image code the server issued for the current token.
        login.etImageCode.setText(server.getImageCode(TokenManager.getToken()));
        // An unregistered number leads to registration, and the intent carries the number.
        Intent regIntent = submitAndAwaitNext(login, MobileRegActivity.class);
        assertEquals(mobile, regIntent.getStringExtra("mobile"));
        String smsCode = server.getSmsCode(mobile);

        // Each attempt opens a fresh screen from the same intent, so the failed attempt leaves no
        // state behind for the next.
        MobileRegActivity mismatch = TestSupport.open(MobileRegActivity.class, regIntent).get();
        // The second password differs from secret, so the mismatch toast shows.
        fillRegistration(mismatch, smsCode, "other");
        click(mismatch.btnRegMobile);
        assertEquals(mismatch.getString(R.string.psw_is_not_equals), ShadowToast.getTextOfLatestToast());

        MobileRegActivity reg = TestSupport.open(MobileRegActivity.class, regIntent).get();
        fillRegistration(reg, smsCode, "secret");
        click(reg.btnRegMobile);
        awaitFinished(reg);
        assertEquals(mobile, UserSession.getUser().getMobileNum());
        String userId = UserSession.getUserId();
        // The locally saved token belongs to the same user on the server.
        assertEquals(userId, serverUserOfSavedToken().getUserId());

        login = showLogin();
        login.etMobile.setText(mobile);
        login.etImageCode.setText("ABCD");
        // A registered number leads to the account-login screen, which is prefilled with that
        // number.
        Intent accountIntent = submitAndAwaitNext(login, DorrezoAccountLoginActivity.class);

        final DorrezoAccountLoginActivity wrong = TestSupport.open(DorrezoAccountLoginActivity.class, accountIntent).get();
        assertEquals(mobile, wrong.etDorrezoAccount.getText().toString());
        wrong.etDorrezoPsw.setText("guess");
        click(wrong.btnDorrezoAccountLogin);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A wrong password leaves the screen open.
        assertFalse(wrong.isFinishing());

        // Keeps the registration token to show that logging in saves a different one.
        String registrationToken = TokenManager.getToken();
        DorrezoAccountLoginActivity right = TestSupport.open(DorrezoAccountLoginActivity.class, accountIntent).get();
        right.etDorrezoPsw.setText("secret");
        click(right.btnDorrezoAccountLogin);
        awaitFinished(right);
        assertFalse(registrationToken.equals(TokenManager.getToken()));
        assertEquals(userId, UserSession.getUserId());
        assertEquals(userId, serverUserOfSavedToken().getUserId());
    }

    @Test
    public void thirdPartyButtonsEndInTheStandInsAnswers() throws Exception {
        LoginActivity login = showLogin();
        // None of the three buttons logs in or closes the screen; each ends with its own toast.
        click(login.llWeichatLogin);
        assertEquals("亲，你还没有安装微信客户端哦~", ShadowToast.getTextOfLatestToast());
        click(login.llQqLogin);
        assertEquals("亲，你还没有安装QQ客户端哦~", ShadowToast.getTextOfLatestToast());
        click(login.llWeiboLogin);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn(login));
        assertFalse(login.isFinishing());
    }

    /** A login screen once its image code from the server is shown. */
    private static LoginActivity showLogin() throws Exception {
        final LoginActivity login = TestSupport.open(LoginActivity.class, null).get();
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // A null drawable means the code has not arrived yet.
                return login.ivImageCode.getDrawable() != null;
            }
        });
        return login;
    }

    private static Intent submitAndAwaitNext(LoginActivity login, Class<? extends Activity> next) throws Exception {
        // Taps the login button, then returns the intent that TestSupport reports for the next
        // activity of the given class.
        click(login.btn_mobile_login);
        return TestSupport.startedActivity(next);
    }

    private static void fillRegistration(MobileRegActivity reg, String smsCode, String psw2) {
        reg.etRegSmsCode.setText(smsCode);
        // The first password is always secret, so passing secret as the second makes the two
        // match.
        reg.etRegPsw1.setText("secret");
        reg.etRegPsw2.setText(psw2);
    }

    private static void awaitFinished(final Activity activity) throws Exception {
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing();
            }
        });
        // Finishing is not enough: the screen must also set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The server's user of the saved token. */
    private static LoginResponse serverUserOfSavedToken() {
        // Asks the server for the account behind the token the app sends, blocking until the reply
        // arrives.
        return TestSupport.api().account().toBlocking().single().getData();
    }
}

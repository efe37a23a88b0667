package com.dorrezo.reader.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.OkHttpManager;
import com.dorrezo.reader.api.RetrofitManager;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, registration and account login against the stub book server, as a new user goes through
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private StubBookServer server;

    @Before
    public void setUp() throws Exception {
        server = StubBookServer.startShared();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void showsTheServersImageCodeAndRefusesEmptyFields() throws Exception {
        final LoginActivity login = showLogin();
        final Drawable first = login.ivImageCode.getDrawable();
        click(login.ivImageCode);
        until(new Condition() {
            @Override
            public boolean met() {
                return login.ivImageCode.getDrawable() != first;
            }
        });

        click(login.btn_mobile_login);
        assertEquals(login.getString(R.string.mobile_is_empty), ShadowToast.getTextOfLatestToast());
        login.etMobile.setText("13900000001");
        click(login.btn_mobile_login);
        assertEquals(login.getString(R.string.image_code_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newNumberRegistersThenLogsInWithItsPassword() throws Exception {
        String mobile = "13900000002";
        LoginActivity login = showLogin();
        login.etMobile.setText(mobile);
        login.etImageCode.setText(server.getImageCode(TokenManager.getToken()));
        Intent regIntent = submitAndAwaitNext(login, MobileRegActivity.class);
        assertEquals(mobile, regIntent.getStringExtra("mobile"));
        String smsCode = server.getSmsCode(mobile);

        MobileRegActivity mismatch = Robolectric.buildActivity(MobileRegActivity.class, regIntent).setup().get();
        fillRegistration(mismatch, smsCode, "other");
        click(mismatch.btnRegMobile);
        assertEquals(mismatch.getString(R.string.psw_is_not_equals), ShadowToast.getTextOfLatestToast());

        MobileRegActivity reg = Robolectric.buildActivity(MobileRegActivity.class, regIntent).setup().get();
        fillRegistration(reg, smsCode, "secret");
        click(reg.btnRegMobile);
        awaitFinished(reg);
        assertEquals(mobile, UserSession.getUser().getMobileNum());
        String userId = UserSession.getUserId();
        assertEquals(userId, serverUserOfSavedToken().getUserId());

        login = showLogin();
        login.etMobile.setText(mobile);
        login.etImageCode.setText("ABCD");
        Intent accountIntent = submitAndAwaitNext(login, DorrezoAccountLoginActivity.class);

        final DorrezoAccountLoginActivity wrong = Robolectric.buildActivity(DorrezoAccountLoginActivity.class, accountIntent).setup().get();
        assertEquals(mobile, wrong.etDorrezoAccount.getText().toString());
        wrong.etDorrezoPsw.setText("guess");
        click(wrong.btnDorrezoAccountLogin);
        until(new Condition() {
            @Override
            public boolean met() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(wrong.isFinishing());

        String registrationToken = TokenManager.getToken();
        DorrezoAccountLoginActivity right = Robolectric.buildActivity(DorrezoAccountLoginActivity.class, accountIntent).setup().get();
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
        click(login.llWeichatLogin);
        assertEquals("亲，你还没有安装微信客户端哦~", ShadowToast.getTextOfLatestToast());
        click(login.llQqLogin);
        assertEquals("亲，你还没有安装QQ客户端哦~", ShadowToast.getTextOfLatestToast());
        click(login.llWeiboLogin);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn(login));
        assertFalse(login.isFinishing());
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread). */
    private static void until(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap, then the main looper runs (the bound click listeners take one tap per looper turn). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A login screen once its image code from the server is shown. */
    private static LoginActivity showLogin() throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        until(new Condition() {
            @Override
            public boolean met() {
                return login.ivImageCode.getDrawable() != null;
            }
        });
        return login;
    }

    private static Intent submitAndAwaitNext(final LoginActivity login, Class<? extends Activity> next)
            throws InterruptedException {
        click(login.btn_mobile_login);
        final Intent[] started = new Intent[1];
        until(new Condition() {
            @Override
            public boolean met() {
                started[0] = shadowOf(login).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void fillRegistration(MobileRegActivity reg, String smsCode, String psw2) {
        reg.etRegSmsCode.setText(smsCode);
        reg.etRegPsw1.setText("secret");
        reg.etRegPsw2.setText(psw2);
    }

    private static void awaitFinished(final Activity activity) throws InterruptedException {
        until(new Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The server's user of the saved token. */
    private static LoginResponse serverUserOfSavedToken() {
        ApiService api = RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient())
                .create(ApiService.class);
        return api.account().toBlocking().single().getData();
    }
}

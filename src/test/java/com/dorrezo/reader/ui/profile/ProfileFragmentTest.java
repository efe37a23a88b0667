/*
 * Shows ProfileFragment against the stub book server and drives it through the fragment's own
 * view. Each test first sets up its login state, then calls showProfile. The helpers share the
 * `profile` field: awaitLogin polls the session and the register button, and assertOpens clicks a
 * view and checks the next started screen and, optionally, its URL extra. The tests cover the
 * logged-out screen and its automatic device login, a button that asks for a login, changing
 * account or logging out, and where each logged-in button leads.
 */
package com.dorrezo.reader.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.events.LoginRequiredEvent;
import com.dorrezo.reader.events.NetworkStateEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.model.MessageIdCodec;
import com.dorrezo.reader.ui.about.AboutActivity;
import com.dorrezo.reader.ui.autobuy.AutoBuyListActivity;
import com.dorrezo.reader.ui.feedback.ActivityMyFeedbackActivity;
import com.dorrezo.reader.ui.login.LoginActivity;
import com.dorrezo.reader.ui.msg.MessageCenterActivity;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.ui.webstore.RechargeWebPageActivity;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Subscription;
import rx.functions.Action1;

import static com.dorrezo.reader.TestSupport.click;
import static com.dorrezo.reader.TestSupport.text;
import static com.dorrezo.reader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab (hosted in a plain screen) against the stub book server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Set by showProfile; every helper reads it, so each test calls showProfile before using them.
     */
    private ProfileFragment profile;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    private void showProfile() {
        profile = TestSupport.show(new ProfileFragment());
    }

    private View view(int id) {
        return profile.getView().findViewById(id);
    }

    /**
     * Waits for both the session and the screen: the register button going GONE shows the fragment
     * has redrawn for the logged-in user.
     */
    private void awaitLogin() throws Exception {
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return UserSession.isLoggedIn(profile.getActivity()) && view(R.id.btnReg).getVisibility() == View.GONE;
            }
        });
    }

    private Intent nextStarted() {
        return shadowOf(profile.getActivity()).getNextStartedActivity();
    }

    /**
     * A null url skips the URL extra check, for screens opened without one.
     */
    private void assertOpens(int id, Class<?> screen, String url) {
        click(view(id));
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (url != null) {
            assertEquals(url, intent.getStringExtra("URL"));
        }
    }

    @Test
    public void loggedOutProfileLogsInADeviceUserByItself() throws Exception {
        showProfile();
        assertEquals(profile.getString(R.string.default_nick_name), text(profile.getView(), R.id.tv_nick_name));
        assertEquals("0", text(profile.getView(), R.id.tv_balance));
        assertEquals(View.VISIBLE, view(R.id.btnReg).getVisibility());

        // A connected NetworkStateEvent leads the fragment to log a device user in, which
        // awaitLogin then waits for.
        RxBus.getInstance().post(new NetworkStateEvent(true));
        awaitLogin();
        User user = UserSession.getUser();
        // A deviceOnly value of 1 marks the user logged in by device alone.
        assertEquals(1, user.getDeviceOnly());
        assertEquals(user.getNickName(), text(profile.getView(), R.id.tv_nick_name));
        assertEquals(String.valueOf(user.getUserId()), text(profile.getView(), R.id.tv_user_id));
        assertEquals("0", text(profile.getView(), R.id.tv_balance));
        assertEquals(View.VISIBLE, view(R.id.tv_device_login).getVisibility());
        // For a device user, the top row opens the login screen directly, with no dialog between.
        assertOpens(R.id.rlTop, LoginActivity.class, null);
    }

    @Test
    public void aButtonThatNeedsALoginAsksForItWhenLoggedOut() throws Exception {
        showProfile();
        // Auto-buy opens even when logged out, unlike feedback below.
        assertOpens(R.id.ll_auto_buy, AutoBuyListActivity.class, null);
        final List<LoginRequiredEvent> asked = new ArrayList<>();
        // The subscription lives only around the feedback click and is then dropped, so exactly
        // that click's events are counted.
        Subscription subscription = RxBus.getInstance().toObservable(1, LoginRequiredEvent.class)
                .subscribe(new Action1<LoginRequiredEvent>() {
                    @Override
                    public void call(LoginRequiredEvent event) {
                        asked.add(event);
                    }
                });
        click(view(R.id.ll_feedback));
        subscription.unsubscribe();
        assertEquals(1, asked.size());
        assertNull(nextStarted());
        // Even after asking for a login, the fragment goes on to log a device user in by itself.
        awaitLogin();
    }

    @Test
    public void anAccountUserChangesAccountOrLogsOut() throws Exception {
        // A random openId makes the account new on each run.
        TestSupport.logIn("via", "qq", "openId", UUID.randomUUID().toString());
        showProfile();
        // For an account user, the top row shows a dialog with change-account and logout buttons
        // instead of opening a screen.
        click(view(R.id.rlTop));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_account).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Lets the main looper's clock run on a second before the same row is clicked again.
        TestSupport.idleFor(1000);
        click(view(R.id.rlTop));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
        // Logging out clears the session at once and brings back the register button. A device
        // login then follows again.
        assertFalse(UserSession.isLoggedIn(profile.getActivity()));
        assertEquals(View.VISIBLE, view(R.id.btnReg).getVisibility());
        awaitLogin();
    }

    @Test
    public void loggedInButtonsOpenTheirScreens() throws Exception {
        String userId = TestSupport.logIn();
        List<MessageIdCodec> messages = TestSupport.api().appConf(TestSupport.params())
                .toBlocking().single().getData().getMessages();
        MessageIdCodec.saveMessages(userId, messages);
        showProfile();
        // The count label reads the number of saved messages followed by the fixed suffix.
        assertEquals(messages.size() + "个新消息", text(profile.getView(), R.id.tvMsgCount));
        // The first recharge click shows an AlertDialog, whose positive button starts the recharge
        // page. The next click opens that page with no dialog.
        click(view(R.id.tv_go_recharge));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(UrlConstants.rechargeUrl, nextStarted().getStringExtra("URL"));
        assertOpens(R.id.tv_go_recharge, RechargeWebPageActivity.class, UrlConstants.rechargeUrl);
        // The first sign click starts nothing; the second opens the sign page.
        click(view(R.id.tv_go_sign));
        assertNull(nextStarted());
        assertOpens(R.id.tv_go_sign, RechargeWebPageActivity.class, UrlConstants.signUrl);
        // For this user the account page URL carries deviceOnly=1 appended to the base URL.
        assertOpens(R.id.ll_chang, BookStoreWebPageActivity.class, UrlConstants.accountUrl + "deviceOnly=1");
        assertOpens(R.id.ll_recharge_record, BookStoreWebPageActivity.class, UrlConstants.rechargeRecordUrl);
        assertOpens(R.id.ll_msg, MessageCenterActivity.class, null);
        // Opening the message center hides the new-message count.
        assertEquals(View.GONE, view(R.id.tvMsgCount).getVisibility());
        assertOpens(R.id.ll_auto_buy, AutoBuyListActivity.class, null);
        assertOpens(R.id.ll_feedback, ActivityMyFeedbackActivity.class, null);
        assertOpens(R.id.ll_about, AboutActivity.class, null);
    }
}

/*
 * Drives the app's push handling through real broadcasts. push and broadcastClientId send intents
 * under one action, then run the main looper so the receiver's work lands before anything is
 * asserted. setHour shifts the default time zone so that the current wall clock falls inside or
 * outside the hours when notifications are shown, and tearDown restores the saved zone. tap fires
 * a notification's content intent, checks the screen it starts and returns that screen's push
 * bundle.
 */
package com.dorrezo.reader.getui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.service.PatchService;
import com.dorrezo.reader.ui.getui.ResultActivity;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as the push service broadcasts them to PushReceiver, the tap on a notification,
 * the client id bind and the push result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Both broadcast helpers send their intents under this action.
     */
    private static final String PUSH_ACTION = "com.igexin.sdk.action.5wqO77Aoh77zwOHITUX1r8";

    private Application app;
    private NotificationManager notifications;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Saved so tearDown can undo setHour; otherwise later tests would run in a shifted zone.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
        TimeZone.setDefault(zone);
    }

    @Test
    public void payloadsInPushHoursBecomeNotificationsWhoseTapsOpenMainWithTheirOwnAction() {
        // At 6 o'clock the payload is dropped and no notification is posted, while at 12 the same
        // payload is shown.
        setHour(6);
        push("{\"action\":1003,\"title\":\"书架更新\",\"param\":\"\",\"contents\":[\"第一章\",\"第二章\"]}");
        assertEquals(0, shadowOf(notifications).size());

        setHour(12);
        push("{\"action\":1003,\"title\":\"书架更新\",\"param\":\"\",\"contents\":[\"第一章\",\"第二章\"]}");
        push("{\"action\":1001,\"title\":\"活动\",\"param\":\"web/store/boy\",\"contents\":[\"新活动\"]}");
        // Notifications are keyed by the payload's action, so 1003 and 1001 each keep their own
        // notification.
        Notification notification = shadowOf(notifications).getNotification(1003);
        assertEquals(app.getString(R.string.app_name) + "：书架更新",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The contents array becomes the notification's text lines, in order.
        assertEquals("第一章 第二章", lines[0] + " " + lines[1]);

        // Each tap starts MainActivity with its own action; for 1001 the payload's param also
        // arrives as actionParam.
        assertEquals(1003, tap(notification).getInt("action"));
        Bundle webPage = tap(shadowOf(notifications).getNotification(1001));
        assertEquals(1001, webPage.getInt("action"));
        assertEquals("web/store/boy", webPage.getString("actionParam"));
    }

    @Test
    public void patchPayloadStartsPatchServiceWithoutNotification() {
        setHour(12);
        // Action 2001 starts PatchService and passes the action on, instead of posting a
        // notification.
        push("{\"action\":2001,\"title\":\"\",\"param\":\"reader-1.0.0\",\"contents\":[]}");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PatchService.class.getName(), started.getComponent().getClassName());
        assertEquals(2001, started.getIntExtra("action", 0));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loggedInUsersClientIdReachesServerOnce() throws Exception {
        TestSupport.logIn();
        // With a user logged in, the first broadcast of a new client id is stored under the user's
        // client id key; the wait ends once the store holds it.
        broadcastClientId("cid-1");
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "cid-1".equals(PrefsUtil.get(app, UserSession.getClientIdKey(), ""));
            }
        });
        // The same id broadcast again is taken as current, so each of the two log lines appears
        // exactly once and no second update happens.
        broadcastClientId("cid-1");
        assertEquals(1, countLogs("push---用户的clientId有更新"));
        assertEquals(1, countLogs("push---用户的clientId是最新的"));
    }

    @Test
    public void resultScreenShowsItsAction() {
        // The action passed to newIntent is shown as text in tv_info.
        ResultActivity activity = TestSupport.open(ResultActivity.class,
                ResultActivity.newIntent(app, 1004)).get();
        assertEquals("1004", ((TextView) activity.findViewById(R.id.tv_info)).getText().toString());
    }

    private void push(String json) {
        Intent intent = new Intent(PUSH_ACTION);
        // Extra action 10001 marks a payload message, while broadcastClientId uses 10002 for a
        // client id; the payload travels as the JSON's bytes.
        intent.putExtra("action", 10001);
        intent.putExtra("taskid", "task");
        intent.putExtra("messageid", "message");
        intent.putExtra("payload", json.getBytes());
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery, so idling the main looper runs the receiver before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcastClientId(String cid) {
        Intent intent = new Intent(PUSH_ACTION);
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the notification's tap and returns the push bundle of the screen it starts. */
    private Bundle tap(Notification notification) {
        try {
            // send throws when the pending intent has been cancelled; that is turned into a test
            // failure.
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dorrezo.reader.ui.home.MainActivity", started.getComponent().getClassName());
        // The tap starts an activity from outside any activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started.getBundleExtra("push_extra_bundle");
    }

    /** Moves the default time zone so that the clock shows this hour now. */
    private static void setHour(int hour) {
        // Example: asking for hour 12 at 03 UTC gives (12 - 3 + 24) % 24 = 9, so the zone is
        // GMT+9; asking for hour 6 at 10 UTC gives 20, which wraps to -4, so GMT-4.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (hour - utcHour + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        // %+d always writes the sign, giving an id such as GMT+9 or GMT-4 that getTimeZone reads
        // as a custom offset zone.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    private static int countLogs(String message) {
        int count = 0;
        // Only exact message matches under the "reader" tag are counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("reader")) {
            if (message.equals(item.msg)) {
                count++;
            }
        }
        return count;
    }
}

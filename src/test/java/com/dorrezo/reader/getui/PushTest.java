package com.dorrezo.reader.getui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.service.PatchService;
import com.dorrezo.reader.ui.getui.ResultActivity;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import rx.functions.Action1;
import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as the push service broadcasts them to PushReceiver, the tap on a notification,
 * the client id bind and the push result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String PUSH_ACTION = "com.igexin.sdk.action.5wqO77Aoh77zwOHITUX1r8";

    private Application app;
    private NotificationManager notifications;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        StubBookServer.startShared();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void payloadInPushHoursBecomesNotificationAndItsTapOpensMain() {
        setHour(6);
        push("{\"action\":1003,\"title\":\"书架更新\",\"param\":\"\",\"contents\":[\"第一章\",\"第二章\"]}");
        assertEquals(0, shadowOf(notifications).size());

        setHour(12);
        push("{\"action\":1003,\"title\":\"书架更新\",\"param\":\"\",\"contents\":[\"第一章\",\"第二章\"]}");
        Notification notification = shadowOf(notifications).getNotification(1003);
        assertEquals(app.getString(R.string.app_name) + "：书架更新",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Arrays.asList("第一章", "第二章"),
                Arrays.asList(toStrings(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))));

        Bundle bundle = tap(notification);
        assertEquals(1003, bundle.getInt("action"));
    }

    @Test
    public void pushesOfTwoActionsOpenTheirOwnBundles() {
        setHour(12);
        push("{\"action\":1001,\"title\":\"活动\",\"param\":\"web/store/boy\",\"contents\":[\"新活动\"]}");
        push("{\"action\":1004,\"title\":\"推荐\",\"param\":\"1003\",\"contents\":[\"好书\"]}");

        Bundle first = tap(shadowOf(notifications).getNotification(1001));
        assertEquals(1001, first.getInt("action"));
        assertEquals("web/store/boy", first.getString("actionParam"));
        assertEquals("1003", tap(shadowOf(notifications).getNotification(1004)).getString("actionParam"));
    }

    @Test
    public void patchPayloadStartsPatchServiceWithoutNotification() {
        setHour(12);
        push("{\"action\":2001,\"title\":\"\",\"param\":\"reader-1.0.0\",\"contents\":[]}");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PatchService.class.getName(), started.getComponent().getClassName());
        assertEquals(2001, started.getIntExtra("action", 0));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loggedInUsersClientIdReachesServerOnce() throws Exception {
        logIn("push-device");
        broadcastClientId("cid-1");
        until(new Condition() {
            @Override
            public boolean met() {
                return "cid-1".equals(PrefsUtil.get(app, UserSession.getClientIdKey(), ""));
            }
        });
        broadcastClientId("cid-1");
        assertEquals(1, countLogs("push---用户的clientId有更新"));
        assertEquals(1, countLogs("push---用户的clientId是最新的"));
    }

    @Test
    public void resultScreenShowsItsAction() {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                ResultActivity.newIntent(app, 1004)).setup().get();
        assertEquals("1004", ((TextView) activity.findViewById(R.id.tv_info)).getText().toString());
    }

    private void push(String json) {
        Intent intent = new Intent(PUSH_ACTION);
        intent.putExtra("action", 10001);
        intent.putExtra("taskid", "task");
        intent.putExtra("messageid", "message");
        intent.putExtra("payload", json.getBytes());
        app.sendBroadcast(intent);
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
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dorrezo.reader.ui.home.MainActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started.getBundleExtra("push_extra_bundle");
    }

    /** Moves the default time zone so that the clock shows this hour now. */
    private static void setHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (hour - utcHour + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    private void logIn(String deviceId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "device");
        params.put("deviceId", deviceId);
        final User[] user = new User[1];
        ApiServiceManager.getInstance().login(params).subscribe(new Action1<User>() {
            @Override
            public void call(User u) {
                user[0] = u;
            }
        });
        until(new Condition() {
            @Override
            public boolean met() {
                return user[0] != null;
            }
        });
        UserSession.refreshSession();
        Account.deleteAll();
        Account.insert(Account.fromUser(user[0], 1L));
    }

    private static int countLogs(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("reader")) {
            if (message.equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    private static String[] toStrings(CharSequence[] lines) {
        String[] strings = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            strings[i] = lines[i].toString();
        }
        return strings;
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

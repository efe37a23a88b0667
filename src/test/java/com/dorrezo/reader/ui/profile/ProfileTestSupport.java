package com.dorrezo.reader.ui.profile;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.OkHttpManager;
import com.dorrezo.reader.api.RetrofitManager;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the profile tab and the screens it opens share: the stub server, a device
 * user logged in as the profile does it, and waiting for the server's answers.
 */
public class ProfileTestSupport {

    /** A plain screen that hosts the profile tab (the home screen comes with issue 12). */
    public static class HostActivity extends AppCompatActivity {
    }

    public interface Condition {
        boolean met();
    }

    public static StubBookServer startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return StubBookServer.startShared();
    }

    /** The server's calls, answered on the calling thread. */
    public static ApiService api() {
        return RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient())
                .create(ApiService.class);
    }

    /** Logs this device in as a new device user and keeps it as the logged-in account. */
    public static User loginDeviceUser() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "device");
        params.put("deviceId", AppUtils.getDeviceId());
        LoginResponse response = api().login(params).toBlocking().single().getData();
        User user = new User();
        user.setUserId(Integer.parseInt(response.getUserId()));
        user.setNickName(response.getNickName());
        user.setBalance(response.getBalance());
        user.setSubBalance(response.getSubBalance());
        user.setDeviceOnly(response.getDeviceOnly());
        user.setToken(response.getToken());
        TokenManager.saveToken(response.getToken());
        Account.insert(Account.fromUser(user, 1L));
        UserSession.refreshSession();
        return user;
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread). */
    public static void until(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap, then the main looper runs (the bound click listeners take one tap per looper turn). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

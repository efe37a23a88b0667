package com.dorrezo.reader.ui.webstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.OkHttpManager;
import com.dorrezo.reader.api.RetrofitManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.ui.webstore.client.JsWebViewClient;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web store tests' setting: the stub book server and a user logged in on it as the app keeps a
 * login; a user's taps on a page link or a view; waiting for the answers.
 */
final class StoreTestSupport {

    static ApiService api;

    private StoreTestSupport() {
    }

    /** Starts the stub server and logs a new device user in; returns the user id. */
    static String startServerAndLogIn() throws IOException {
        StubBookServer.startShared();
        App.init();
        api = RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient())
                .create(ApiService.class);
        HashMap<String, Object> login = new HashMap<>();
        login.put("via", "device");
        login.put("deviceId", UUID.randomUUID().toString());
        LoginResponse response = api.login(login).toBlocking().single().getData();
        TokenManager.saveToken(response.getToken());
        User user = new User();
        user.setUserId(Integer.parseInt(response.getUserId()));
        user.setToken(response.getToken());
        user.setDeviceOnly(response.getDeviceOnly());
        Account.insert(Account.fromUser(user, 1L));
        UserSession.refreshSession();
        return response.getUserId();
    }

    /** What a tap on the page link to path (relative to the server) does in webView. */
    static boolean tapLink(WebView webView, String path) {
        JsWebViewClient client = (JsWebViewClient) shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, NetworkUtils.getBaseUrl() + path);
    }

    /**
     * A tap on a bound view. Its ButterKnife listener takes no tap until a runnable it posts has
     * run, so the main looper is run after it.
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (work coming back from the server); ten seconds at most. */
    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen of the class started from activity (other starts, such as permission requests, are passed over). */
    static Intent startedActivity(final Activity activity, final Class<?> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    static String lastLoadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}

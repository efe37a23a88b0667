package com.dorrezo.reader.ui.shelf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.OkHttpManager;
import com.dorrezo.reader.api.RetrofitManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the shelf and history tests share: a new device user logged in on the stub book server,
 * the shelf tab in a plain activity, and waiting for the server's answers.
 */
public class ShelfTests {

    public interface Condition {
        boolean met();
    }

    public static ApiService api() throws IOException {
        StubBookServer.startShared();
        return RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient())
                .create(ApiService.class);
    }

    /** Logs a new device user in, as the app stores it; returns the user id. */
    public static String logIn(ApiService api) {
        LoginResponse response = api.login(params("via", "device", "deviceId", UUID.randomUUID().toString()))
                .toBlocking().single().getData();
        TokenManager.saveToken(response.getToken());
        User user = new User();
        user.setUserId(Integer.parseInt(response.getUserId()));
        user.setToken(response.getToken());
        Account.insert(Account.fromUser(user, 1L));
        UserSession.refreshSession();
        return response.getUserId();
    }

    public static BookResponse book(ApiService api, String bookId) {
        return api.bookInfo(params("bookId", bookId)).toBlocking().single().getData();
    }

    /** The ids on the user's cloud shelf. */
    public static List<String> cloudShelf(ApiService api) {
        List<String> ids = new ArrayList<>();
        for (BookResponse book : api.cloudSync(new HashMap<String, Object>()).toBlocking().single().getData()) {
            ids.add(book.getBookId());
        }
        return ids;
    }

    private static ActivityController<FragmentActivity> host;

    /** The shelf tab in a plain activity, as ContentFragment shows it. */
    public static ShelfFragmentNew openShelf() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShelfFragmentNew fragment = new ShelfFragmentNew();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Ends the shelf's activity, so the shelf leaves the event bus. */
    public static void closeShelf() {
        if (host != null) {
            host.pause().stop().destroy();
            host = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.nanoTime() + 10000000000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.met()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static HashMap<String, Object> params(String... keysAndValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }
}

package com.dorrezo.reader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.OkHttpManager;
import com.dorrezo.reader.api.RetrofitManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.splash.SplashActivity;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stubs.server.StubBookServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stub book server, a logged-in user, the app started as the system
 * starts it, a user's taps, and waiting for work that comes back from the server, a thread or the
 * clock.
 */
public final class TestSupport {

    /** The longest one wait may take by the wall clock: enough for a loaded two-core machine. */
    private static final long WAIT_LIMIT_MILLIS = 30000;

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** The app's background work (Rx's io scheduler, AsyncTasks) that has been handed on and not yet run to its end. */
    private static final AtomicInteger backgroundTasks = new AtomicInteger();

    private static final Scheduler countedIo = Schedulers.from(counted(Executors.newCachedThreadPool(daemons())));

    /** AsyncTask's default executor runs one task at a time; so does this one. */
    private static final Executor countedAsyncTasks = counted(Executors.newSingleThreadExecutor(daemons()));

    private TestSupport() {
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Starts the stub book server (once a run), points the app at it, mounts external storage and
     * has the app's background work counted for {@link #closeAll()}.
     */
    public static StubBookServer startServer() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler io) {
                return countedIo;
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(countedAsyncTasks);
        return StubBookServer.startShared();
    }

    /**
     * The stub book server and the app as the splash leaves it: storage and phone permissions
     * allowed, the app's folders made.
     */
    public static StubBookServer startApp() throws IOException {
        StubBookServer server = startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        App.init();
        return server;
    }

    /** The server's calls for the test's own use, answered on the calling thread. */
    public static ApiService api() {
        return RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient())
                .create(ApiService.class);
    }

    /**
     * Logs a new device in through the app's API and keeps the user as the app's logins do.
     *
     * @return the user id
     */
    public static String logIn() throws Exception {
        return logIn("via", "device", "deviceId", UUID.randomUUID().toString());
    }

    /** Logs in with the login call's parameters, as {@link #logIn()} does. */
    public static String logIn(String... how) throws Exception {
        final User[] user = new User[1];
        ApiServiceManager.getInstance().login(params(how))
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User loggedIn) {
                        user[0] = loggedIn;
                    }
                });
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return user[0] != null;
            }
        });
        TokenManager.saveToken(user[0].getToken());
        UserSession.refreshSession();
        Account.deleteAll();
        Account.insert(Account.fromUser(user[0], 1L));
        return String.valueOf(user[0].getUserId());
    }

    public static HashMap<String, Object> params(String... keysAndValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Runs the main looper, its clock at about the pace of the wall clock, until the condition
     * holds; fails after {@link #WAIT_LIMIT_MILLIS} of wall time.
     */
    public static void waitUntil(Condition condition) throws Exception {
        long end = System.nanoTime() + WAIT_LIMIT_MILLIS * 1000000L;
        idleFor(10);
        while (!condition.met()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            idleFor(10);
        }
    }

    /** Runs the main looper's clock on by the milliseconds (its delayed work included). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A tap on a view. A bound view's listener takes no other tap until a runnable it posts has
     * run, so the main looper runs after it.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user pulls the list down: the spinner turns and the listener hears it. */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A view of the popup window shown last. */
    public static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    public static void clickInPopup(int id) {
        click(popupView(id));
    }

    /** The text of the server's page at the path (relative to the server). */
    public static String page(String path) throws IOException {
        InputStream in = new URL(NetworkUtils.getBaseUrl() + path).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** What a tap on the page link to path (relative to the server) does in the web view. */
    public static boolean tapLink(WebView webView, String path) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, NetworkUtils.getBaseUrl() + path);
    }

    /** Waits until an activity of the type is started (other starts are passed over); returns its intent. */
    public static Intent startedActivity(final Class<? extends Activity> type) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Creates, starts and resumes the activity; {@link #closeAll()} destroys it. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Shows the fragment in a plain screen, as the main screen's pager does. */
    public static <T extends Fragment> T show(T fragment) {
        FragmentActivity host = open(FragmentActivity.class, null).get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Ends the test's work, each test's last step: destroys what it opened, so that no screen of it
     * hears later tests' events, then waits until the server calls and background work it started
     * have answered and their answers have been handled, so that none reaches the next test.
     */
    public static void closeAll() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return backgroundTasks.get() == 0
                        && OkHttpManager.getInstance().provideOkHttpClient().dispatcher().runningCallsCount() == 0
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Runs each task on the executor, counted in {@link #backgroundTasks} from its hand-over to its end. */
    private static Executor counted(final ExecutorService executor) {
        return new Executor() {
            @Override
            public void execute(final Runnable task) {
                backgroundTasks.incrementAndGet();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            backgroundTasks.decrementAndGet();
                        }
                    }
                });
            }
        };
    }

    private static ThreadFactory daemons() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "test-background");
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Grants what the activity asked for and hands it the answer, as a user who allows it does.
     *
     * @return the permissions, or null when none were asked for
     */
    public static String[] allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return null;
        }
        // The system's permission dialog, which this answers.
        shadowOf(activity).getNextStartedActivity();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request.requestedPermissions;
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Runs the splash from the intent, the permissions allowed, until it starts MainActivity;
     * checks that this comes two seconds after the splash showed, with the device logged in.
     *
     * @return the intent MainActivity is started with
     */
    public static Intent runSplash(Intent intent) throws Exception {
        long shown = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = open(SplashActivity.class, intent);
        allowPermissions(splash.get());
        Intent main = startedActivity(MainActivity.class);
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        assertTrue(UserSession.isLoggedIn(App.getInstance()));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        return main;
    }

    /** Opens the main screen and waits for the app config from the server. */
    public static ActivityController<MainActivity> openMain(Intent intent) throws Exception {
        App.hotSearch = null;
        ActivityController<MainActivity> main = open(MainActivity.class, intent);
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return App.hotSearch != null;
            }
        });
        return main;
    }

    /** The app started from the launcher, up to its main screen with the app config loaded. */
    public static ActivityController<MainActivity> startFromLauncher() throws Exception {
        return openMain(runSplash(launcherIntent()));
    }
}

package com.dorrezo.reader.ui.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from an intent as the system does, against the stub book server: the splash,
 * the permissions a user allows, the device login and the main screen.
 */
public class Launcher {
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public interface Condition {
        boolean met();
    }

    public static StubBookServer prepare() throws IOException {
        StubBookServer server = StubBookServer.startShared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static Intent deepLink(String pathAndQuery) {
        Intent intent = launcherIntent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("dorrezo://reader" + pathAndQuery));
        return intent;
    }

    /** Creates, starts and resumes the activity; it is destroyed by {@link #closeAll()}. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Grants the permissions the splash asked for and hands it the answer. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        // The system's permission dialog, which this answers.
        shadowOf(activity).getNextStartedActivity();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Runs the splash from the intent until it starts MainActivity, checking that this comes two
     * seconds after the splash showed and that the device is logged in by then.
     *
     * @return the intent MainActivity is started with
     */
    public static Intent runSplash(Intent intent) throws InterruptedException {
        long shown = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = open(SplashActivity.class, intent);
        allowPermissions(splash.get());
        Intent main = runClockUntilStarted(5000);
        assertNotNull("MainActivity not started", main);
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(UserSession.isLoggedIn(App.getInstance()));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        return main;
    }

    /** The splash from the launcher, then the main screen with the app config loaded. */
    public static ActivityController<MainActivity> startFromLauncher() throws InterruptedException {
        return openMain(runSplash(launcherIntent()));
    }

    public static ActivityController<MainActivity> openMain(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> main = open(MainActivity.class, intent);
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return App.hotSearch != null;
            }
        });
        return main;
    }

    /**
     * Lets the clock run at the pace of a device (the splash measures its two seconds by the wall
     * clock) until an activity is started.
     *
     * @return its intent, or null if none is started within maxMillis
     */
    public static Intent runClockUntilStarted(long maxMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long run = 0; ; run += 10) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null || run >= maxMillis) {
                return started;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper until the condition holds (server answers included); ten seconds at most. */
    public static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.nanoTime() + 10000000000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.met()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Destroys what the test opened, so no screen of it hears later tests' events. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }
}

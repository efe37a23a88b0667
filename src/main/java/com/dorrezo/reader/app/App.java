package com.dorrezo.reader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.utils.StoragePaths;

import java.util.List;

/**
 * The application. Keeps the app-wide state the screens share and tracks whether the app is in
 * the foreground: when its last started activity stops, {@link #isSuspend} becomes true, so the
 * next screen to resume starts a new session.
 */
public class App extends Application {

    private static App instance;

    /** Start of the current session, in seconds. */
    public static long launchTime;

    /** True once the app has gone to the background, until a screen resumes. */
    public static boolean isSuspend;

    /** Address of the mobile-reading subscription page. */
    public static String url;

    public static List<AppConfResponse.HotSearchBean> hotSearch;

    public static List<AppConfResponse.AnnouncementBean> notifyList;

    private int startedActivities;

    private int resumedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StoragePaths.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities == 0) {
                    isSuspend = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Start-up work once the launch checks have passed: creates the app's folders.
     */
    public static void init() {
        StoragePaths.createDirs();
    }

    /**
     * @return true while one of the app's activities is resumed
     */
    public static boolean isForeground() {
        return instance.resumedActivities > 0;
    }
}

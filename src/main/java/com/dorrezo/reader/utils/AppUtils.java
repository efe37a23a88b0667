package com.dorrezo.reader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorrezo.reader.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide facts (package, version, channel, foreground state, storage) and small window helpers.
 */
public class AppUtils {

    /**
     * Called when a screen resumes after the app came back from the background.
     */
    public static void onAppForeground() {
        Logger.getInstance().log("app back in the foreground");
    }

    /**
     * @return true while one of the app's screens is resumed, so a screen stopping now is only
     * a switch between screens
     */
    public static boolean isAppForeground() {
        return App.isForeground();
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPackageName() {
        return App.getInstance().getPackageName();
    }

    /**
     * @return true when a process named {@code processName} is running
     */
    public static boolean isProcessAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getVersionName() {
        try {
            return App.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName() {
        App app = App.getInstance();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    /**
     * @return the distribution channel, the manifest's {@code CHANNEL} meta-data
     */
    public static String getChannel() {
        return getMetaData("CHANNEL");
    }

    /**
     * @return the WeChat id sent with requests, the manifest's {@code WXID} meta-data, or null
     */
    public static String getWxId() {
        return getMetaData("WXID");
    }

    private static String getMetaData(String key) {
        try {
            ApplicationInfo info = App.getInstance().getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return today's date as yyyy-MM-dd
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * @return now, in milliseconds
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return the device and app that send a feedback: model, Android version, app version, channel
     */
    public static String getClientInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE
                + ";" + getVersionName() + ";" + getChannel();
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Tells the user that the comment was posted.
     */
    public static void notifyCommentSuccess(Activity activity) {
        ToastUtil.getInstance().show(activity, "评论成功", Toast.LENGTH_SHORT);
    }
}

package com.dorrezo.reader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.LogAlarmService;
import com.dorrezo.reader.service.LogService;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import com.kong.app.book.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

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
     * @return the Tinker id of this build, the manifest's {@code TINKER_ID} meta-data
     */
    public static String getTinkerId() {
        return getMetaData("TINKER_ID");
    }

    /**
     * @return the version of the installed patch (its MD5, as Tinker records it), "" when none
     */
    public static String getPatchVersion() {
        return PrefsUtil.get(App.getInstance(), "patchVersion", "");
    }

    /**
     * @return where a downloaded patch waits to be installed
     */
    public static String getPatchPath() {
        return StoragePaths.downloadDir + "patch";
    }

    /**
     * Installs a checked patch: moves it into the app's patch folder and records its version.
     */
    public static void installPatch(File patchFile) {
        App app = App.getInstance();
        String version = SharePatchFileUtil.getMD5(patchFile);
        File dir = new File(app.getFilesDir(), "patch");
        dir.mkdirs();
        if (patchFile.renameTo(new File(dir, "patch"))) {
            PrefsUtil.put(app, "patchVersion", version);
            Logger.getInstance().log("patch installed, version " + version);
        }
    }

    /**
     * Relaunches the app from its launch activity, on a new task.
     */
    public static void restartApp() {
        App app = App.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    /**
     * @return today's date as yyyy-MM-dd
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Starts the background work of a launch: the periodic log upload and the app-config ping.
     */
    public static void initServices() {
        App app = App.getInstance();
        app.startService(new Intent(app, LogAlarmService.class));
        Intent confIntent = new Intent(app, LogService.class);
        confIntent.putExtra("requestConfApi", true);
        app.startService(confIntent);
    }

    /**
     * Starts a launch with nothing kept from an earlier one in this process: the app config's
     * lists and the user read from the database.
     */
    public static void initLaunchState() {
        clearAll();
        UserSession.refreshSession();
    }

    /**
     * Drops the app config's lists when the main screen goes away; the next launch loads them
     * again.
     */
    public static void clearAll() {
        App.hotSearch = null;
        App.notifyList = null;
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

    /**
     * @return whether the profile shows the account entry (the bool resource
     * {@code account_switch_enabled})
     */
    public static boolean isAccountSwitchEnabled() {
        return App.getInstance().getResources().getBoolean(R.bool.account_switch_enabled);
    }

    /**
     * @return the id the device logs in with: made once at random and kept in the preferences
     */
    public static String getDeviceId() {
        String deviceId = PrefsUtil.get(App.getInstance(), "deviceId", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            PrefsUtil.put(App.getInstance(), "deviceId", deviceId);
        }
        return deviceId;
    }

    public static int getVersionCode() {
        try {
            return App.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

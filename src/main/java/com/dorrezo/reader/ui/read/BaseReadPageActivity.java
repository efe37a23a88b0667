/*
 * Base activity for reading screens: it runs a full-screen window, permission and storage checks
 * on each start, session timing, page analytics and cleanup of Rx subscriptions. onCreate makes
 * the status bar translucent, creates subscriptionList, calls the empty rxSubscription hook and
 * hides the status bar. onStart runs checkPermissions and then checkStorageCard, and
 * permissionIsGrant, also an empty hook, is called once both permissions are held. onResume starts
 * a new log session when App.isSuspend is set, and onStop ends the session when the app has left
 * the foreground. onDestroy dismisses both dialogs and unsubscribes the list.
 */
package com.dorrezo.reader.ui.read;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorrezo.analytics.PageAnalytics;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.session.SessionDuration;
import com.dorrezo.reader.ui.read.helper.PageLoader;
import com.dorrezo.reader.ui.read.helper.ReadBackground;
import com.dorrezo.reader.ui.read.helper.ReadMenu;
import com.dorrezo.reader.ui.read.helper.ReadSettings;
import com.dorrezo.reader.ui.read.popup.SettingsPopup;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.LoadingDialogHelper;
import com.dorrezo.reader.utils.ToastUtil;
import applog.session.core.LogHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class BaseReadPageActivity extends AppCompatActivity implements SettingsPopup.Callback {

    public Context context;
    PageLoader              fontPopup;
    ReadMenu                morePopup;
    ReadSettings            autoReadPopup;
    ReadBackground menuPopup;

    public List<Subscription> subscriptionList;
    /**
     * Records the last call to hideStatusBar or showStatusBar; it starts true, but onCreate sets
     * it false through hideStatusBar.
     */
    boolean      statusBarVisible = true;

    int          secondaryRequestCode = 202;

    @Override
    public void checkedBgStyle(int position) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Passing the flag as both value and mask sets only that bit and leaves the other
            // window flags alone.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The list must exist before rxSubscription runs, so overrides can add to it; unsubscribe
        // walks it in onDestroy.
        subscriptionList = new ArrayList<Subscription>();
        rxSubscription();
        hideStatusBar(true);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    //强制竖屏
    public void portrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //强制横屏
    public void landscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void hideStatusBar(boolean needCompat) {
        statusBarVisible = false;
        // ICE_CREAM_SANDWICH_MR1 is API 15, so low profile is applied from API 16 up, and only
        // when needCompat is true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && needCompat) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
         }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared after full
        // screen is set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    public void showStatusBar() {
        statusBarVisible = true;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // setSystemUiVisibility replaces the whole value, so this also drops the low-profile
            // flag that hideStatusBar set; the layout flags keep content laid out under the bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Forcing not-fullscreen and clearing full screen reverses the two window flags that
        // hideStatusBar changed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void rxSubscription() {
    }

    public void showLoadingDialog() {

    }

    public void dismissLoadingDialog() {

    }

    public void showToast(String msg) {
        // context is never assigned in this class, so it must be set before either showToast is
        // called.
        ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msgId) {
        ToastUtil.getInstance().show(context, msgId, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away with the activity.
        if (storageCardDialog != null) storageCardDialog.dismiss();
        if (permissionDialog != null) permissionDialog.dismiss();
        unsubscribe();
        super.onDestroy();
    }

    public void unsubscribe() {
        for (Subscription sub : subscriptionList) {
            // Null entries and subscriptions that have already ended are skipped.
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so coming back from the settings screen checks permissions again and
        // reaches permissionIsGrant once both are granted.
        checkPermissions();
        // The storage check runs right away, even while a permission request is still pending.
        checkStorageCard();
    }

    @Override
    protected void onResume() {
        // isSuspend is cleared here, so a burst of resumes starts only one session; launchTime, in
        // seconds, becomes the start that onStop measures against.
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
            LogHelper.getInstance().startSession();
            AppUtils.onAppForeground();
        }
        super.onResume();
        // getPageName returns an empty string unless a subclass overrides it.
        PageAnalytics.onPageResume(this, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageAnalytics.onPagePause(this, getPageName());
    }

    public String getPageName() {
        return "";
    }

    @Override
    protected void onStop() {
        if (!AppUtils.isAppForeground()) {
            // Example: launchTime 1000 and a current time of 1600 seconds give a 600-second
            // duration for the session log.
            long    duration     = System.currentTimeMillis() / 1000 - App.launchTime;
            SessionDuration sessionDuration = new SessionDuration(duration);
            LogHelper.getInstance().endSession(sessionDuration.toString());
        }
        // Any loading dialog is closed on every stop, whether or not the session ended.
        LoadingDialogHelper.getInstance().dismissDialog();
        super.onStop();
    }

    AlertDialog storageCardDialog;

    private void checkStorageCard() {
        // The dialog cannot be cancelled, and its only button kills the process, so without
        // storage the app does not go on.
        if (!AppUtils.isSdcardAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseReadPageActivity.this);
            builder.setTitle("提示")
                    .setCancelable(false)
                    .setMessage("存储卡不存在，请保证存储卡可用")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
            storageCardDialog = builder.create();
            storageCardDialog.show();
        }
    }


    //检查权限
    protected void checkPermissions() {
        // Below API 23 the permissions were granted at install, so permissionIsGrant runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPhoneStatePermission =
                    (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            hasStoragePermission =
                    (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            // Only the missing permissions are requested: phone granted and storage denied gives
            // just WRITE_EXTERNAL_STORAGE.
            if (!hasPhoneStatePermission && !hasStoragePermission) {
                pendingPermissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };
            } else if (!hasPhoneStatePermission) {
                pendingPermissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE
                };
            } else if (!hasStoragePermission) {
                pendingPermissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            // On the first check with both permissions held, no branch above runs and
            // pendingPermissions stays null, so permissionIsGrant is called.
            if (pendingPermissions != null && pendingPermissions.length != 0) {
                requestPermissions(pendingPermissions, permissionRequestCode);
            } else {
                permissionIsGrant();
            }

        } else {
            permissionIsGrant();
        }
    }

    public void permissionIsGrant() {
    }

    final int permissionRequestCode = 201;
    Dialog    permissionDialog;
    boolean   hasPhoneStatePermission = false;
    boolean   hasStoragePermission = false;
    String[]  pendingPermissions;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are handled only when both arrays match the requested count; an interrupted
        // request returns empty arrays and is skipped here.
        if (requestCode == permissionRequestCode &&
                permissions.length == pendingPermissions.length &&
                grantResults.length == pendingPermissions.length
                ) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    hasPhoneStatePermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    hasStoragePermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
            // Called with the updated flags, it either continues through permissionIsGrant or asks
            // the user to open settings.
            showPermissionDialog();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionDialog() {
        // Both permissions are required; holding just one still shows the dialog.
        if (hasPhoneStatePermission && hasStoragePermission) {
            permissionIsGrant();
        } else {
            String messge = "";
            // The message names just the permissions that are still missing.
            if (!hasPhoneStatePermission && !hasStoragePermission) {
                messge = "\"存储权限\"与\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
            } else if (!hasPhoneStatePermission) {
                messge = "\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
            } else if (!hasStoragePermission) {
                messge = "\"存储权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled; its button opens the system settings, and the next
            // onStart checks the permissions again.
            builder.setTitle("声明")
                    .setCancelable(false)
                    .setMessage(messge)
                    .setNegativeButton("马上设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A package: URI makes the settings action open this app's own details
                            // screen.
                            Uri packageURI = Uri.parse("package:" + AppUtils.getPackageName());
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(settingsIntent);
                        }
                    });
            permissionDialog = builder.create();
            permissionDialog.show();
        }
    }
}

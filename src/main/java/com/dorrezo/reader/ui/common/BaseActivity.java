/*
 * Base for the app's swipe-back screens. It installs a view factory that sets the icon font on
 * text views, tints the status bar, keeps a reusable loading dialog and a list of Rx subscriptions
 * that are cancelled in onDestroy, and reports page and session timing. On each start it checks
 * the phone-state and storage permissions on API 23 and later, and the result leads either to
 * permissionIsGrant() or to a dialog that opens the app's settings page. It then checks the
 * storage card, and if the card is missing the user's confirmation stops the process. Subclasses
 * hook in through rxSubscription(), permissionIsGrant() and getPageName().
 */
package com.dorrezo.reader.ui.common;

import applog.session.core.LogHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.kong.app.book.R;
import com.dorrezo.analytics.PageAnalytics;
import com.dorrezo.m.swipebacklib.app.SwipeBackActivity;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.session.SessionDuration;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.LoadingDialogHelper;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseActivity extends SwipeBackActivity {

    /**
     * Every subscription added here is unsubscribed in onDestroy; the list is created in onCreate
     * just before rxSubscription() runs, so subclasses may add to it from that hook on.
     */
    public List<Subscription> subscriptionList;

    /**
     * Context handed to ToastUtil by both showToast overloads.
     */
    public Context context;

    /**
     * Dialogs are held in fields so onDestroy can dismiss whichever is still showing.
     */
    AlertDialog sdcardDialog;

    Dialog permissionDialog;

    Dialog loadingDialog;

    /**
     * Sent with requestPermissions and matched in onRequestPermissionsResult, so results of other
     * requests are ignored.
     */
    final int requestCode = 101;

    /**
     * Permissions named in the last request; the result handler compares its array lengths against
     * this one.
     */
    String[] permissions;

    /**
     * Grant state of READ_PHONE_STATE, set by checkPermissions and again from the request result.
     */
    boolean hasPhonePermission = false;

    boolean hasStoragePermission = false;

    boolean needPermissionCheck = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The factory goes in before super.onCreate because a LayoutInflater accepts only one
        // factory, and AppCompat installs its own in onCreate when none is set; this one forwards
        // view creation to the AppCompat delegate itself.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconFontLayoutInflaterFactory(this, getDelegate()));
        super.onCreate(savedInstanceState);
        subscriptionList = new ArrayList<>();
        // Called after the list exists so overrides can register subscriptions; the loading dialog
        // is then built up front so showLoadingDialog normally finds it ready.
        rxSubscription();
        createLoadingDialog();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is made translucent before StatusBarUtil tints it
            // with the primary color at alpha 50; doing this after super.setContentView reapplies
            // both on every layout load.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setColorWithAlpha(this, getResources().getColor(R.color.colorPrimary), 50);
    }

    public void showToast(String msg) {
        ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        ToastUtil.getInstance().show(context, resId, Toast.LENGTH_SHORT);
    }

    public void createLoadingDialog() {
        // The dialog starts with an empty message; showLoadingDialog writes the real text each
        // time it shows.
        loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog("", this, null, false);
    }

    public void showLoadingDialog(String msg) {
        // onDestroy nulls the field, so the dialog is rebuilt here when needed; the log line only
        // records which case happened.
        if (loadingDialog == null) {
            Logger.getInstance().log("loadingDialog ----- need create");
            createLoadingDialog();
        } else {
            Logger.getInstance().log("loadingDialog ----- created!!");
        }
        // Back can cancel the dialog but a touch outside cannot; the message goes into the
        // layout's tips_loading_msg view.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        TextView msgView = (TextView) loadingDialog.findViewById(R.id.tips_loading_msg);
        msgView.setText(msg);
        loadingDialog.show();
    }

    /**
     * Dismisses without clearing the field, so the next showLoadingDialog reuses the same dialog.
     */
    public void pdDismisLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hook run once from onCreate after subscriptionList exists; subscriptions added to the list
     * are cancelled in onDestroy.
     */
    public void rxSubscription() {

    }

    public void showLoadingDialog() {
        if (context == null) {
        }
    }

    public void dismissLoadingDialog() {
        if (context == null) {
        }
    }


    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away; the loading dialog is also
        // nulled, so a later show would build a new one.
        if (sdcardDialog != null) {
            sdcardDialog.dismiss();
        }
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Subscriptions are cancelled before super.onDestroy so none keeps running past this
        // activity's destruction.
        unsubscribe();
        super.onDestroy();
    }

    public void unsubscribe() {
        // Skips null entries and ones already unsubscribed; the list itself is kept, not cleared.
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    protected void onResume() {
        // A set App.isSuspend marks a return from the background. The flag is cleared first so
        // only this resume opens the new session, and launchTime is stored in whole seconds for
        // onStop.
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
            LogHelper.getInstance().startSession();
            AppUtils.onAppForeground();
        }
        super.onResume();
        // Each resume reports to PageAnalytics, even when getPageName() returns the empty default.
        PageAnalytics.onPageResume(this, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageAnalytics.onPagePause(this, getPageName());
    }

    /**
     * Name sent to PageAnalytics on resume and pause; the default is an empty string.
     */
    public String getPageName() {
        return "";
    }

    @Override
    protected void onStop() {
        // When the app is no longer in the foreground, the session closes with its length in
        // seconds: with launchTime 1000 and a clock of 1090, SessionDuration gets 90.
        if (!AppUtils.isAppForeground()) {
            SessionDuration sessionDuration = new SessionDuration(System.currentTimeMillis() / 1000 - App.launchTime);
            LogHelper.getInstance().endSession(sessionDuration.toString());
        }
        // Any dialog held by LoadingDialogHelper is dismissed whenever this screen stops.
        LoadingDialogHelper.getInstance().dismissDialog();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission check runs before the card check, so a permission prompt and the card
        // alert can both be raised on one start.
        checkPermissions();
        checkSdcard();
    }

    /**
     * Returns true when AppUtils reports the card available. Otherwise it shows a non-cancelable
     * alert whose only button stops the whole process, and returns false.
     */
    public boolean checkSdcard() {
        boolean flag = false;
        if (!AppUtils.isSdcardAvailable()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示").setCancelable(false)
                    .setMessage("存储卡不存在，请保证存储卡可用")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
            sdcardDialog = alert.create();
            sdcardDialog.show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Below API 23 the permissions were granted at install, so permissionIsGrant() runs at once.
     * The request list holds whichever of the two permissions is missing.
     */
    protected void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both flags are refreshed from the current grant state on every start.
            hasPhonePermission = checkSelfPermission("android.permission.READ_PHONE_STATE") ==
                    PackageManager.PERMISSION_GRANTED;
            hasStoragePermission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") ==
                    PackageManager.PERMISSION_GRANTED;
            if (!hasPhonePermission && !hasStoragePermission) {
                permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"};
            } else {
                if (!hasPhonePermission) {
                    permissions = new String[]{"android.permission.READ_PHONE_STATE"};
                }
                if (!hasStoragePermission) {
                    permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                }
            }
            // An empty or absent list counts as all granted and goes straight to
            // permissionIsGrant(); otherwise the system prompt is shown and its outcome arrives in
            // onRequestPermissionsResult.
            if (permissions == null || permissions.length == 0) {
                permissionIsGrant();
            } else {
                requestPermissions(permissions, requestCode);
            }
        } else {
            permissionIsGrant();
        }
    }

    /**
     * Hook called once the phone and storage permissions are both held; empty by default.
     */
    public void permissionIsGrant() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on this class's request code, and only when both arrays match the length of
        // the last request. A result covering one permission updates only that flag, leaving the
        // other as checkPermissions found it.
        if (requestCode == this.requestCode && permissions.length == this.permissions.length && grantResults.length == this.permissions.length) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    this.hasPhonePermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                } else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    this.hasStoragePermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            isShowPermissionDialog();
        }
        // super still receives every result, matched or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限未全部授予时弹框引导用户去应用设置页
     */
    private void isShowPermissionDialog() {
        // With both granted, the hook runs and no dialog is shown.
        if (this.hasPhonePermission && this.hasStoragePermission) {
            permissionIsGrant();
            return;
        }
        String des = "";
        // In the else branch exactly one flag is false, because both-true returned above and
        // both-false is taken here, so exactly one single-permission message is chosen.
        if (!hasPhonePermission && !hasStoragePermission) {
            des = "\"存储权限\"与\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        } else {
            if (!hasPhonePermission) {
                des = "\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
            }
            if (!hasStoragePermission) {
                des = "\"存储权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled; its single button opens this app's page in system
        // settings through a package: URI, where the permissions can be granted by hand.
        alert.setTitle("声明").setCancelable(false)
                .setMessage(des)
                .setNegativeButton("马上设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageURI = Uri
                                .parse("package:" + AppUtils.getPackageName());
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }
                });
        permissionDialog = alert.create();
        permissionDialog.show();
    }
}

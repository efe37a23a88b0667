/*
 * Base for swipe-back screens. It sets the icon-font view factory and a primary-color status bar,
 * keeps a reusable loading dialog and a list of Rx subscriptions cancelled in onDestroy, and opens
 * and closes analytics sessions in onResume and onStop. On each start, unless a subclass has
 * cleared isNeedCheckSdcardPermission, it checks the storage card first and shows a process-ending
 * alert when the card is missing; otherwise it checks the phone and storage permissions and
 * requests any that are missing. The request result either calls the permissionIsGrant() hook or
 * shows a dialog leading to the app's settings page.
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
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import com.kong.app.book.R;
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

public class BaseSwipeBackActivity extends SwipeBackActivity {
    public Context context;
    public List<Subscription> subscriptionList;
    AlertDialog sdcardDialog;
    Dialog permissionDialog;
    Dialog loadingDialog;
    /**
     * Tags the permission request so onRequestPermissionsResult ignores results of other requests.
     */
    final int requestCode = 101;
    /**
     * Filled by hasStoreAndPhonePermissions with the missing permissions and then sent by
     * requestStoreAndPhonePermissions, so the first must be called before the second.
     */
    String[] permissions;
    /**
     * Grant flags for phone state and storage, refreshed on each check and from request results;
     * the dialog text is chosen from them.
     */
    public boolean isPhone = false;
    public boolean isStorage = false;
    /**
     * A subclass sets this to false to skip the card and permission checks on the next onStart
     * only, because onStart resets it to true each time.
     */
    public boolean isNeedCheckSdcardPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is set before super.onCreate because a LayoutInflater takes only one
        // factory, and AppCompat installs its own in onCreate when none is set.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconFontLayoutInflaterFactory(this, getDelegate()));
        super.onCreate(savedInstanceState);
        // Gives the toast helpers this activity as their context.
        context = this;
        subscriptionList = new ArrayList<>();
        rxSubscription();
        createLoadingDialog();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Tints the status bar with the primary color after every layout load.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }

    public void createLoadingDialog() {
        loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog("", this, null, false);
    }

    public void showLoadingDialog(String msg) {
        // onDestroy nulls the field, so the dialog is rebuilt here when needed; the message goes
        // into its tips_loading_msg view.
        if (loadingDialog == null) {
            createLoadingDialog();
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        TextView msgView = (TextView) loadingDialog.findViewById(R.id.tips_loading_msg);
        msgView.setText(msg);
        loadingDialog.show();
    }

    /**
     * Dismisses but keeps the dialog for reuse by showLoadingDialog.
     */
    public void pdDismisLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hook run once from onCreate after subscriptionList exists; anything added to the list is
     * cancelled in onDestroy.
     */
    public void rxSubscription() {

    }

    public void showToast(String msg) {
        ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        ToastUtil.getInstance().show(context, resId, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onResume() {
        // A set App.isSuspend means the app is returning from the background. It is cleared so
        // only this resume starts the session, and launchTime is stored in seconds for onStop.
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
            LogHelper.getInstance().startSession();
            AppUtils.onAppForeground();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (isNeedCheckSdcardPermission) {
            // A missing card takes priority and skips the permission check on that start;
            // hasStoreAndPhonePermissions also fills the permissions array that the request then
            // sends.
            if (!checkSdcard()) {
                showSdcardAlertDialog();
            } else if (!hasStoreAndPhonePermissions()) {
                requestStoreAndPhonePermissions();
            }
        } else {
            Logger.getInstance().log("Splash 页面 不需要检查权限和sdcard");
        }
        // The check is re-enabled after every start, so skipping it needs the flag cleared again
        // before each onStart.
        isNeedCheckSdcardPermission = true;
        super.onStart();
    }

    public boolean checkSdcard() {
        return AppUtils.isSdcardAvailable();
    }

    /**
     * On API 23 and later, returns true only when both permissions are granted; with both missing
     * it lists both, and with one missing it lists just that one. Below API 23 it always returns
     * true and leaves permissions untouched.
     */
    protected boolean hasStoreAndPhonePermissions() {
        boolean hasPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.isPhone = checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
            this.isStorage = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (!isPhone && !isStorage) {
                permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"};
            } else {
                if (!isPhone) {
                    permissions = new String[]{"android.permission.READ_PHONE_STATE"};
                }
                if (!isStorage) {
                    permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                }
            }
            if (permissions == null || permissions.length == 0) {
                hasPermissions = true;
            }
        } else {
            hasPermissions = true;
        }
        return hasPermissions;
    }

    /**
     * Below API 23 nothing is requested; on API 23 and later the array from the last
     * hasStoreAndPhonePermissions call is sent.
     */
    public void requestStoreAndPhonePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Non-cancelable alert built from string resources; its only button dismisses it and then
     * kills this process.
     */
    public void showSdcardAlertDialog() {
        Logger.getInstance().log("sdcard 不可用 提示");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.alert)).setCancelable(false)
                .setMessage(getResources().getString(R.string.sdcard_un_enable))
                .setNegativeButton(getResources().getString(R.string.confim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        sdcardDialog = alert.create();
        sdcardDialog.show();
    }

    public void showPermissionAlertDialog() {
        Logger.getInstance().log("权限提示框显示");
        String des = "";
        // The message names both permissions when both are denied, otherwise the single missing
        // one.
        if (!isPhone && !isStorage) {
            des = "\"存储权限\"与\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        } else {
            if (!isPhone) {
                des = "\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
            }
            if (!isStorage) {
                des = "\"存储权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("声明").setCancelable(false)
                .setMessage(des)
                .setNegativeButton("马上设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings through a package: URI,
                        // where the permissions can be granted by hand.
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

    @Override
    protected void onStop() {
        // If the app left the foreground, the session ends with its length in seconds: launchTime
        // 1000 and a clock at 1090 give 90.
        if (!AppUtils.isAppForeground()) {
            SessionDuration sessionDuration = new SessionDuration(System.currentTimeMillis() / 1000 - App.launchTime);
            LogHelper.getInstance().endSession(sessionDuration.toString());
        }
        LoadingDialogHelper.getInstance().dismissDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing and nulls the loading dialog before subscriptions are
        // cancelled and super runs.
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
        unSubscribe();
        super.onDestroy();
    }

    public void unSubscribe() {
        // Null and already-unsubscribed entries are skipped; the list is not cleared.
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on its own request code, and only when the result arrays match the requested
        // array's length. Flags for permissions outside this request keep their earlier values.
        if (requestCode == this.requestCode && permissions.length == this.permissions.length && grantResults.length == this.permissions.length) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    this.isPhone = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                } else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    this.isStorage = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            // With both granted the hook runs; any denial shows the settings dialog instead.
            if (isPhone && isStorage) {
                permissionIsGrant();
            } else {
                showPermissionAlertDialog();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hook called once both permissions are granted through the request; empty by default.
     */
    public void permissionIsGrant() {

    }
}

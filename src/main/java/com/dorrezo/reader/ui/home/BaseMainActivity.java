/*
 * Base for the app's activities that bundles shared lifecycle work. onCreate installs a layout
 * inflater factory and prepares a list of Rx subscriptions and a loading dialog. onDestroy
 * dismisses the dialogs and cancels those subscriptions. Each onStart registers for network
 * callbacks, which are relayed on RxBus as NetworkStateEvent, and re-runs the runtime permission
 * check and the storage check; onStop unregisters. Permission results flow from checkPermissions
 * through onRequestPermissionsResult to showPermissionDialog, and the permissionIsGrant hook runs
 * once both phone-state and storage access are held, while onResume and onStop start and end a
 * logged session around the app's foreground time.
 */
package com.dorrezo.reader.ui.home;

import applog.session.core.LogHelper;

import android.Manifest;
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
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.kong.app.book.R;
import com.dorrezo.analytics.PageAnalytics;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.events.NetworkStateEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.session.SessionDuration;
import com.dorrezo.reader.ui.common.IconFontLayoutInflaterFactory;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.LoadingDialogHelper;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkMonitor;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseMainActivity extends AppCompatActivity implements NetworkMonitor.NetworkListener{

    /**
     * Hook for subclasses, run inside onCreate after subscriptionList exists, so subscriptions can
     * be added to it here, and before the loading dialog is built.
     */
    protected void initData() {
    }

    public Context context;

    public List<Subscription> subscriptionList;
    Dialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate, because a LayoutInflater accepts a factory only once
        // and AppCompat installs its own during onCreate only when none is set yet.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconFontLayoutInflaterFactory(this,getDelegate()));
        super.onCreate(savedInstanceState);
        subscriptionList = new ArrayList<>();
        initData();
        createLoadingDialog();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The translucent status flag exists only from API 19, so older devices keep the default
        // bar; the tint below is applied on every version, after each setContentView.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setColorWithAlpha(this, getResources().getColor(R.color.colorPrimary),50 );


    }

    public void createLoadingDialog() {
        loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog("",this,null,false);

    }

    public void showLoadingDialog(String msg) {

        // loadingDialog is null after onDestroy, so it is rebuilt here on demand instead of
        // failing.
        if (loadingDialog == null) {
            Logger.getInstance().log("loadingDialog ----- need create");
            createLoadingDialog();
        }else {
            Logger.getInstance().log("loadingDialog ----- created!!");

        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // 设置正在加载的文案
        TextView loadingText = (TextView) loadingDialog.findViewById(R.id.tips_loading_msg);
        // The dialog's layout must contain tips_loading_msg, otherwise findViewById gives null and
        // this call throws.
        loadingText.setText(msg);
        loadingDialog.show();
    }
    public void showLoadingDialog() {

    }

    public void pdDismisLoadingDialog() {
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
   public void dismissLoadingDialog() {

    }


    public void showToast(String msg) {
        ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msg) {
        ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing are closed before the window goes away, and the loading dialog is
        // nulled so a later showLoadingDialog rebuilds it.
        if (storageAlertDialog!=null)storageAlertDialog.dismiss();
        if (permissionDialog!=null)permissionDialog.dismiss();
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }

        unsubscribe();
        super.onDestroy();
    }

    public void unsubscribe() {
        // Null and already cancelled entries are skipped and the list is not cleared, so calling
        // this twice is harmless.
        for (Subscription item : subscriptionList) {
            if (null != item && !item.isUnsubscribed()) {
                item.unsubscribe();
            }
        }
    }

    @Override
    protected void onResume() {
        // App.isSuspend marks a return from the background: the flag is cleared first so only one
        // resume restarts the session, then launchTime is reset in whole seconds for the duration
        // computed in onStop.
        if(App.isSuspend){
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
            LogHelper.getInstance().startSession();
            AppUtils.onAppForeground();
        }
        super.onResume();
        PageAnalytics.onPageResume(this, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageAnalytics.onPagePause(this, "");
    }

    @Override
    protected void onStop() {
        // the app has gone to the background: log how long this session lasted
        if (!AppUtils.isAppForeground()) {
            // Duration in seconds since launchTime; for example launchTime 1000 and a clock of
            // 1600000 ms gives 1600 - 1000 = 600.
            SessionDuration closeDuration = new SessionDuration(System.currentTimeMillis() / 1000 - App.launchTime);
            String closeLog = closeDuration.toString();
            LogHelper.getInstance().endSession(closeLog);
        }

        LoadingDialogHelper.getInstance().dismissDialog();
        // Paired with the registration in onStart, so network callbacks only arrive while the
        // activity is started.
        NetworkMonitor.unregister(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NetworkMonitor.register(this, this);
        // Permissions and storage are rechecked each time the activity starts, so returning from
        // the settings screen re-evaluates them.
        checkPermissions();
        showStorageAlert();
    }

    private void showStorageAlert() {
        // Without an SD card the user gets a non-cancelable alert whose only button ends the
        // process; the dialog is kept so onDestroy can dismiss it.
        if (!AppUtils.isSdcardAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("").setCancelable(false).setMessage("存储卡不存在，请保证存储卡可用").setNegativeButton(getString(R.string.confim),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
            storageAlertDialog = builder.create();
            storageAlertDialog.show();
        }
    }

    final int permissionRequestCode = 101;
    boolean phoneStatePermitted = false;
    boolean storagePermitted = false;
    /**
     * Holds only the permissions asked for in the last request, so onRequestPermissionsResult can
     * check that the result matches it in length.
     */
    String[] permissionsToRequest;
    AlertDialog storageAlertDialog;

    protected void checkPermissions() {
        // Runtime checks exist from API 23. The array lists just the missing permissions: for
        // example phone state granted and storage denied gives {WRITE_EXTERNAL_STORAGE}, and both
        // granted gives an empty array that goes straight to permissionIsGrant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            phoneStatePermitted = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED);
            storagePermitted = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);

            if (!phoneStatePermitted && !storagePermitted) {
                permissionsToRequest = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE};
            } else if (!phoneStatePermitted) {
                permissionsToRequest = new String[] {Manifest.permission.READ_PHONE_STATE};
            } else if (!storagePermitted) {
                permissionsToRequest = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else {
                permissionsToRequest = new String[0];
            }
            if (permissionsToRequest == null || permissionsToRequest.length == 0) {
                permissionIsGrant();
                return;
            }
            requestPermissions(permissionsToRequest, permissionRequestCode);
        } else {
            // below Android 6.0 the permissions are granted at install
            permissionIsGrant();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are used only for this request code and only when both arrays have as many
        // entries as were requested; each entry then updates the flag of its permission by index,
        // whatever the order.
        if (requestCode == permissionRequestCode && permissions.length == permissionsToRequest.length
                && grantResults.length == permissionsToRequest.length) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    phoneStatePermitted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    storagePermitted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }

            }
            showPermissionDialog();

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    Dialog permissionDialog;

    /**
     * With both flags true the hook runs; otherwise a non-cancelable dialog names the missing
     * permissions and its button opens this app's system details page. In that case
     * permissionIsGrant is not called from here, so it waits for the next onStart check.
     */
    private void showPermissionDialog() {
        if (phoneStatePermitted && storagePermitted) {
            permissionIsGrant();
            return;
        }
        String msg = "";
        if (!phoneStatePermitted && !storagePermitted) {
            msg = "\"存储权限\"与\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        } else if (!phoneStatePermitted) {
            msg = "\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        } else if (!storagePermitted) {
            msg = "\"存储权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("").setCancelable(false).setMessage(msg).setNegativeButton("马上设置", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Uri packageURI = Uri.parse("package:" + AppUtils.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

                startActivity(intent);
            }
        });
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Called when phone-state and storage access are both held, or always below API 23; the
     * default does nothing.
     */
    public void permissionIsGrant() {
    }

    /**
     * Network callbacks re-broadcast connectivity as a NetworkStateEvent so other components can
     * react; a lost connection also shows a toast.
     */
    @Override
    public void onConnectionEstablished() {
        Logger.getInstance().log("");
        RxBus.getInstance().post(new NetworkStateEvent(true));
    }

    @Override
    public void onConnectionLost() {
        Logger.getInstance().log("");
        ToastUtil.getInstance().show("网络连接不可用");
        RxBus.getInstance().post(new NetworkStateEvent(false));
    }
}

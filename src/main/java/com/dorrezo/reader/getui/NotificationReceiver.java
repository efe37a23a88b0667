/*
 * Handles a tap on a push notification. It reads the PushBean from the push extra and copies its
 * action and param into a bundle under push_extra_bundle. If the app process is alive it starts
 * MainActivity directly, otherwise it starts the package's launch intent; with no PushBean it does
 * nothing.
 */
package com.dorrezo.reader.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.Logger;

/**
 * 通知点击的Broadcast
 *
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushBean pushBean = (PushBean) intent.getSerializableExtra("push");

        if (pushBean == null) {
            return;
        }

        if (AppUtils.isProcessAlive(context, AppUtils.getPackageName())) {
            Logger.getInstance().info("进程还在" + AppUtils.getPackageName());
            Intent startIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because a receiver's context has no activity task to start into.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putInt("action", pushBean.action);
            bundle.putString("actionParam", pushBean.param);
            startIntent.putExtra("push_extra_bundle", bundle);
            context.startActivity(startIntent);
        } else {
            Logger.getInstance().info("进程已被杀死" + AppUtils.getPackageName());
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(AppUtils.getPackageName());
            // RESET_TASK_IF_NEEDED starts the app from its launcher entry when the process is
            // gone, and the bundle still rides along on that intent.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle bundle = new Bundle();
            bundle.putInt("action", pushBean.action);
            bundle.putString("actionParam", pushBean.param);
            launchIntent.putExtra("push_extra_bundle", bundle);
            context.startActivity(launchIntent);
        }
    }
}

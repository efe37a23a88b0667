/*
 * Receives the repeating alarm that LogAlarmService schedules. It starts LogService with
 * requestConfApi false, so that service uploads pending log files.
 */
package com.dorrezo.reader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LogAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, LogService.class);
        serviceIntent.putExtra("requestConfApi", false);
        context.startService(serviceIntent);

    }
}

/*
 * Schedules a repeating ELAPSED_REALTIME alarm that broadcasts to LogAlarmReceiver, which starts
 * the log upload. onDestroy cancels the alarm by rebuilding an equal PendingIntent.
 */
package com.dorrezo.reader.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.dorrezo.reader.utils.Logger;

public class LogAlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // 1 * 10 * 60 * 1000 ms gives a 10-minute interval. The first alarm fires 10 seconds after
        // the start, and ELAPSED_REALTIME does not wake the device.
        int interval = 1 * 10 * 60 * 1000;
        long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 1000;
        Intent i = new Intent(this, LogAlarmReceiver.class);
        // Each start passes the same PendingIntent, so repeated starts replace the alarm instead
        // of adding more.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, interval, pi);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.getInstance().log("LogAlarmService -- onDestroy");
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, LogAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.cancel(pi);
    }
}

/*
 * Registers one connectivity BroadcastReceiver per Context and forwards each broadcast to a
 * NetworkListener as gained or lost, judged from the current active network rather than from the
 * broadcast's extras; register and unregister must be called with the same Context, since the map
 * keyed by it is how unregister finds the receiver.
 */
package com.dorrezo.reader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrezo.reader.app.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a listener when the network connection comes and goes.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onConnectionEstablished();

        void onConnectionLost();
    }

    private static final Map<Context, BroadcastReceiver> receivers = new HashMap<>();

    public static void register(Context context, final NetworkListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast triggers one callback, so a listener can be told the connection
                // is established several times in a row.
                if (isNetworkAvailable()) {
                    listener.onConnectionEstablished();
                } else {
                    listener.onConnectionLost();
                }
            }
        };
        receivers.put(context, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregister(Context context) {
        // A Context that was never registered gives null and is ignored.
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

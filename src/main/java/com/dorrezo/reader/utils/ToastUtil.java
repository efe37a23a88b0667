/*
 * Keeps the last toast in a singleton, so each new message cancels the previous one instead of
 * queueing behind it.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.widget.Toast;

import com.dorrezo.reader.app.App;

/**
 * Shows toasts; a new toast replaces the one still showing.
 */
public class ToastUtil {

    private static ToastUtil instance;

    private Toast toast;

    private ToastUtil() {
    }

    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    public void show(String msg) {
        show(App.getInstance(), msg, Toast.LENGTH_SHORT);
    }

    public void show(Context context, String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }

    public void show(Context context, int resId, int duration) {
        // Resolves the string from the given context, then shows it like a text message.
        show(context, context.getString(resId), duration);
    }
}

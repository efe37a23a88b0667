package com.dorrezo.m.swipebacklib;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Window helpers for swipe-back.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Makes the activity's window translucent, so the screen below shows while this one slides
     * away. It goes through the hidden Activity.convertToTranslucent; where the platform refuses,
     * the window stays as it is.
     */
    public static void makeActivityTranslucent(Activity activity) {
        try {
            for (Method method : Activity.class.getDeclaredMethods()) {
                if ("convertToTranslucent".equals(method.getName())) {
                    method.setAccessible(true);
                    method.invoke(activity, new Object[method.getParameterTypes().length]);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }
}

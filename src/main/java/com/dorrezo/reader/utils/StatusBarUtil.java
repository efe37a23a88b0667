/*
 * Sets the status bar colour on Lollipop and later, optionally darkened toward black; earlier
 * versions are left unchanged.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

/**
 * Colours the status bar (Android 5.0 and later).
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        setColorWithAlpha(activity, color, 0);
    }

    /**
     * @param alpha 0 gives the colour itself, 255 black; values between darken it
     */
    public static void setColorWithAlpha(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared and system-bar backgrounds enabled, or
            // setStatusBarColor has no visible effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(darken(color, alpha));
        }
    }

    private static int darken(int color, int alpha) {
        // Scales each channel by 1 - alpha/255 and rounds: alpha 128 turns red 200 into 100; the
        // result is opaque, since Color.rgb sets no alpha.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }
}

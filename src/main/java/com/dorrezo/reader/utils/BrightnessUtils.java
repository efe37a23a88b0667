/*
 * Reads the system brightness value and mode through the app's content resolver, writes them back,
 * and sets one window's brightness.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import com.dorrezo.reader.app.App;

/**
 * Screen brightness: the system setting (0..255, automatic or not) and the reader window's own.
 */
public class BrightnessUtils {

    private static ContentResolver resolver() {
        return App.getInstance().getContentResolver();
    }

    public static int getBrightness() {
        // Uses 255, full brightness, when the setting is missing.
        return Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static boolean isAutoBrightness() {
        return Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Sets the brightness of {@code activity}'s window, 0..255.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window takes brightness as 0 to 1, so the value is divided as a float. For example,
        // 128 gives about 0.50, while integer division would give 0.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Stores the brightness, 0..255, as the system setting.
     */
    public static void saveBrightness(int brightness) {
        // Writing system settings needs the app to be allowed to change them.
        Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public static void stopAutoBrightness() {
        // In automatic mode the system sets the brightness itself; manual mode makes the saved
        // value the one in use.
        Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}

package com.dorrezo.reader.ui.catalog;

import android.os.Looper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds, for work that comes back from the server or a
 * thread; fails after ten seconds.
 */
public class LooperWait {

    public interface Condition {
        boolean met();
    }

    public static void until(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

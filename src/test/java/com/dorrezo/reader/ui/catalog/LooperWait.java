package com.dorrezo.reader.ui.catalog;

import android.os.Looper;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, 20 ms of its clock a turn, until a condition holds, for work that comes
 * back from the server, a thread or an animation; fails after ten seconds.
 */
public class LooperWait {

    public interface Condition {
        boolean met();
    }

    public static void until(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

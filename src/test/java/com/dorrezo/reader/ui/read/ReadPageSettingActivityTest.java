package com.dorrezo.reader.ui.read;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadPageSettingActivityTest {

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        StubBookServer.startShared();
        ReadPageSettingActivity activity = Robolectric.setupActivity(ReadPageSettingActivity.class);
        assertTrue(activity.audioKeyEnabled);
        click(activity.btnAudioTurn);
        click(activity.btnScreenTurn);
        click(activity.llStyle3);
        activity.finish();

        ReadPageSettingActivity again = Robolectric.setupActivity(ReadPageSettingActivity.class);
        assertFalse(again.audioKeyEnabled);
        assertTrue(again.touchPageDown);
        assertEquals(3, again.markStyle);
    }

    /** The bound clicks take one tap per main-loop turn. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks that choices on the reader's page-setting screen outlast the screen itself: a first
 * instance starts with audio-key turning on, three controls are clicked, and a second instance
 * opened later must read back the changed values.
 */
package com.dorrezo.reader.ui.read;

import com.dorrezo.reader.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorrezo.reader.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadPageSettingActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        TestSupport.startApp();
        ReadPageSettingActivity activity = TestSupport.open(ReadPageSettingActivity.class, null).get();
        assertTrue(activity.audioKeyEnabled);
        click(activity.btnAudioTurn);
        click(activity.btnScreenTurn);
        click(activity.llStyle3);
        // The first instance is finished before the second opens, so the asserted values come from
        // a new object and not from the fields just clicked.
        activity.finish();

        ReadPageSettingActivity again = TestSupport.open(ReadPageSettingActivity.class, null).get();
        assertFalse(again.audioKeyEnabled);
        assertTrue(again.touchPageDown);
        assertEquals(3, again.markStyle);
    }
}

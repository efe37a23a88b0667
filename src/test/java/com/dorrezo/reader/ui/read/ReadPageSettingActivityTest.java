package com.dorrezo.reader.ui.read;

import com.dorrezo.reader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dorrezo.reader.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadPageSettingActivityTest {

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        TestSupport.startApp();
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
}

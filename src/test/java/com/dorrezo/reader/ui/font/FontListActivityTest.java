package com.dorrezo.reader.ui.font;

import android.view.View;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FontListActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void downloadsAFontFromTheServerAndUsesIt() throws Exception {
        TestSupport.startApp();
        final FontListActivity activity = TestSupport.open(FontListActivity.class, null).get();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.llFontList.getChildCount() == 2;
            }
        });
        final View row = activity.llFontList.getChildAt(1);
        row.findViewById(R.id.btnDown).performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return row.findViewById(R.id.btnUse).getVisibility() == View.VISIBLE;
            }
        });
        assertNotNull(ChapterCache.getInstance().getFontFile(1));

        row.findViewById(R.id.btnUse).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvUsed).getVisibility());
        assertEquals(1, ChapterCache.getInstance().getFontType());
    }
}

/*
 * Checks the font list screen in two tests. The first loads the list from the server, downloads
 * the font in the second row and switches the reader to it. The second plants a cached list file
 * older than a day and checks that the screen still shows a list, and that the file is deleted
 * afterwards.
 */
package com.dorrezo.reader.ui.font;

import android.view.View;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
                // The list counts as loaded at two rows. The row at index 1 is the one downloaded,
                // and its font is then looked up under type 1 in ChapterCache.
                return activity.llFontList.getChildCount() == 2;
            }
        });
        final View row = activity.llFontList.getChildAt(1);
        row.findViewById(R.id.btnDown).performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // The use button only turns visible once the download has ended, so the test waits
                // on it.
                return row.findViewById(R.id.btnUse).getVisibility() == View.VISIBLE;
            }
        });
        assertNotNull(ChapterCache.getInstance().getFontFile(1));

        // Tapping use marks the row as used and makes type 1 the font ChapterCache reports.
        row.findViewById(R.id.btnUse).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvUsed).getVisibility());
        assertEquals(1, ChapterCache.getInstance().getFontType());
    }

    @Test
    public void aListKeptMoreThanADayAgoIsShownOnceThenDropped() throws Exception {
        TestSupport.startApp();
        File kept = new File(StoragePaths.basePath + "fontlist.json");
        FileUtils.writeFile(kept, "[{\"id\":\"1\",\"name\":\"楷体\",\"downloadUrl\":\"fonts/1.ttf\"}]");
        // Backdating the file by 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms puts it a day past the
        // one-day limit.
        kept.setLastModified(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        FontListActivity activity = TestSupport.open(FontListActivity.class, null).get();
        // The screen is checked right after opening, with no wait for the server: it shows two
        // rows, and the stale file no longer exists.
        assertEquals(2, activity.llFontList.getChildCount());
        assertFalse(kept.exists());
    }
}

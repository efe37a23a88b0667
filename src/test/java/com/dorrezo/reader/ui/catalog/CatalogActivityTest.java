/*
 * Opens the chapter catalog for a book stored locally. It checks that the screen lists the
 * server's chapters and that one tap downloads only the free ones. A second test checks that the
 * screen finishes when the intent has no book id, or when it names a book that was never stored.
 */
package com.dorrezo.reader.ui.catalog;

import android.content.Intent;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void listsTheServersChaptersAndDownloadsTheFreeOnes() throws Exception {
        TestSupport.startApp();
        // The stored book has 5 chapters, of which 2 are free (maxFreeChapter). That gives the
        // expectations below: 5 rows, chapters 1 and 2 cached, chapter 3 not.
        BookInfo.save(BookInfo.fromBookResponse(new Gson().fromJson(
                "{\"bookId\":\"1001\",\"bookName\":\"青石剑歌\",\"totalChapters\":5,\"maxFreeChapter\":2}",
                BookResponse.class)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        intent.putExtra("bookId", "1001");
        intent.putExtra("name", "青石剑歌");
        intent.putExtra("curIndex", 1);
        final CatalogActivity activity = TestSupport.open(CatalogActivity.class, intent).get();

        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // The adapter is set once the server's chapter list arrives, so the condition
                // checks for null before it counts the rows.
                return activity.lvCatalogue.getAdapter() != null && activity.lvCatalogue.getAdapter().getCount() == 5;
            }
        });
        assertEquals("第一章 青石镇", ((ChapterResponse) activity.lvCatalogue.getAdapter().getItem(0)).getTitle());

        // The test waits for chapter 2, the last free one, and then checks that chapter 1 is
        // cached too and chapter 3, past maxFreeChapter, is not.
        activity.tvEnable.performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return ChapterCache.getInstance().isChapterCached("1001", "2");
            }
        });
        assertTrue(ChapterCache.getInstance().isChapterCached("1001", "1"));
        assertFalse(ChapterCache.getInstance().isChapterCached("1001", "3"));
    }

    @Test
    public void withoutABookIdOrAStoredBookTheCatalogCloses() throws Exception {
        TestSupport.startApp();
        // There are two cases: a null bookId extra, and book 1001, which this test never saves
        // through BookInfo. In both the activity must already be finishing once it has been
        // opened.
        for (String bookId : new String[]{null, "1001"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
            intent.putExtra("bookId", bookId);
            assertTrue(TestSupport.open(CatalogActivity.class, intent).get().isFinishing());
        }
    }
}

/*
 * Robolectric tests for ChaptersListActivity. The screen is reached either from a book detail
 * page's chapters link or directly through newIntent, with a chapter list file written beforehand
 * at the path ChapterCache uses. The tests check what the list shows, what a tap saves for the
 * reader, and how a pull, an error and a retry behave. There is no @Before, so each test starts
 * the app and logs in itself; tearDown closes all activities.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChaptersListActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void showsTheServersChaptersBothWaysAndATapOpensTheReaderAtThatChapter() throws Exception {
        TestSupport.startApp();
        String userId = TestSupport.logIn();
        BookStoreWebPageActivity detail = TestSupport.open(BookStoreWebPageActivity.class,
                BookStoreNavigator.getInstance().getBookDetailIntent(RuntimeEnvironment.getApplication(), "1003")).get();
        TestSupport.tapLink(detail.webview, "action/chapters?bookid=1003");
        // Tapping the link must have started ChaptersListActivity. The intent it used is then
        // reused to open that activity.
        Intent open = TestSupport.startedActivity(ChaptersListActivity.class);

        final ChaptersListActivity activity = TestSupport.open(ChaptersListActivity.class, open).get();
        // The adapter is only set once the list has arrived, so a non-null adapter means loading
        // is done.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.lvChapters.getAdapter() != null;
            }
        });
        ListAdapter chapters = activity.lvChapters.getAdapter();
        assertEquals(5, chapters.getCount());
        assertEquals("第一章 香铺", ((ChapterResponse) chapters.getItem(0)).getTitle());

        // Position 1 is the second chapter, and the saved reading record then holds chapIndex 2,
        // one more than the position.
        activity.lvChapters.performItemClick(chapters.getView(1, null, activity.lvChapters), 1, 1);
        TestSupport.startedActivity(ReadPageActivity.class);
        assertEquals(2L, (long) BookMapper.queryByBookAndUser("1003", userId).get(0).getChapIndex());

        // The right button reverses the order, so item 0 becomes the fifth chapter. Tapping it
        // saves chapIndex 5, which shows the index follows the chapter and not its place in the
        // list.
        TestSupport.click(activity.ibRightButton);
        chapters = activity.lvChapters.getAdapter();
        assertEquals("第五章 南风", ((ChapterResponse) chapters.getItem(0)).getTitle());
        activity.lvChapters.performItemClick(chapters.getView(0, null, activity.lvChapters), 0, 0);
        TestSupport.startedActivity(ReadPageActivity.class);
        assertEquals(5L, (long) BookMapper.queryByBookAndUser("1003", userId).get(0).getChapIndex());
    }

    @Test
    public void aPullShowsTheChaptersAddedSinceTheListWasKept() throws Exception {
        TestSupport.startApp();
        TestSupport.logIn();
        // A one-chapter list on disk is shown first; only the pull brings in the server's five
        // chapters.
        keepChapterList("1003", "[{\"title\":\"第一章 香铺\"}]");
        final ChaptersListActivity activity = open("1003");
        awaitChapters(activity, 1);

        TestSupport.pull(activity.refresh);
        awaitChapters(activity, 5);
    }

    @Test
    public void anUnreadableOrEmptyKeptListShowsTheErrorAndARetryDownloadsTheList() throws Exception {
        TestSupport.startApp();
        TestSupport.logIn();
        // Two bad lists in turn: truncated JSON and an empty string. Each must lead to the error
        // view.
        for (String kept : new String[]{"[{\"title\":\"第一章", ""}) {
            keepChapterList("1003", kept);
            // Each pass overwrites the file first and opens a fresh activity.
            final ChaptersListActivity activity = open("1003");
            TestSupport.waitUntil(new TestSupport.Condition() {
                @Override
                public boolean met() {
                    return activity.llError.getVisibility() == View.VISIBLE;
                }
            });

            // The retry must download the five-chapter list and hide the error view.
            TestSupport.click(activity.btnRetry);
            awaitChapters(activity, 5);
            assertEquals(View.GONE, activity.llError.getVisibility());
        }
    }

    /**
     * Writes the JSON where ChapterCache looks for the book's chapter list.
     */
    private static void keepChapterList(String bookId, String json) {
        FileUtils.writeFile(new File(ChapterCache.getInstance().getChapterListPath(bookId)), json);
    }

    private static ChaptersListActivity open(String bookId) {
        return TestSupport.open(ChaptersListActivity.class,
                ChaptersListActivity.newIntent(RuntimeEnvironment.getApplication(), bookId)).get();
    }

    /**
     * Waits for an exact count, so after a pull a stale one-item list does not end the wait.
     */
    private static void awaitChapters(final ChaptersListActivity activity, final int count) throws Exception {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.lvChapters.getAdapter() != null && activity.lvChapters.getAdapter().getCount() == count;
            }
        });
    }
}

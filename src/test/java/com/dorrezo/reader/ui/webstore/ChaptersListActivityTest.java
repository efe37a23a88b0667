package com.dorrezo.reader.ui.webstore;

import android.content.Intent;
import android.widget.ListAdapter;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.ui.read.ReadPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Intent open = TestSupport.startedActivity(ChaptersListActivity.class);

        final ChaptersListActivity activity = TestSupport.open(ChaptersListActivity.class, open).get();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.lvChapters.getAdapter() != null;
            }
        });
        ListAdapter chapters = activity.lvChapters.getAdapter();
        assertEquals(5, chapters.getCount());
        assertEquals("第一章 香铺", ((ChapterResponse) chapters.getItem(0)).getTitle());

        activity.lvChapters.performItemClick(chapters.getView(1, null, activity.lvChapters), 1, 1);
        TestSupport.startedActivity(ReadPageActivity.class);
        assertEquals(2L, (long) BookMapper.queryByBookAndUser("1003", userId).get(0).getChapIndex());

        TestSupport.click(activity.ibRightButton);
        chapters = activity.lvChapters.getAdapter();
        assertEquals("第五章 南风", ((ChapterResponse) chapters.getItem(0)).getTitle());
        activity.lvChapters.performItemClick(chapters.getView(0, null, activity.lvChapters), 0, 0);
        TestSupport.startedActivity(ReadPageActivity.class);
        assertEquals(5L, (long) BookMapper.queryByBookAndUser("1003", userId).get(0).getChapIndex());
    }
}

package com.dorrezo.reader.ui.catalog;

import android.content.Intent;
import android.widget.ListView;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.Bookmark;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    @Test
    public void listsTheServersChaptersAndABookmarkTapReturnsItsPlace() throws Exception {
        StubBookServer.startShared();
        BookInfo.save(BookInfo.fromBookResponse(new Gson().fromJson(
                "{\"bookId\":\"1001\",\"bookName\":\"青石剑歌\",\"totalChapters\":5,\"maxFreeChapter\":2}",
                BookResponse.class)));
        Bookmark.insert(Bookmark.create("1001", 0L, 2L, 3L, 5L, 120L, "第二章", "他卷起裤脚", 1000L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        intent.putExtra("bookId", "1001");
        intent.putExtra("name", "青石剑歌");
        intent.putExtra("curIndex", 1);
        final CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();

        LooperWait.until(new LooperWait.Condition() {
            @Override
            public boolean met() {
                return activity.lvCatalogue.getAdapter() != null && activity.lvCatalogue.getAdapter().getCount() == 5;
            }
        });
        assertEquals("第一章 青石镇", ((ChapterResponse) activity.lvCatalogue.getAdapter().getItem(0)).getTitle());

        activity.tvMark.performClick();
        ListView marks = activity.lvMarks;
        marks.performItemClick(marks.getAdapter().getView(0, null, marks), 0, 0);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("chapterIndex", -1));
        assertEquals(120, result.getIntExtra("progress", -1));
    }
}

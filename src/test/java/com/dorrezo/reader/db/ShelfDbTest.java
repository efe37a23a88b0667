package com.dorrezo.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.dorrezo.reader.api.response.BookResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The database rules the shelf, the sync and the reader rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfDbTest {

    private static void shelve(long userId, String bookId, long status) {
        BookDao.insert(BookDao.createRecord(userId, bookId, 0L, 100L, 100L, status));
    }

    /** The book ids, sorted. */
    private static String ids(List<Book> books) {
        List<String> ids = new ArrayList<>();
        for (Book book : books) {
            ids.add(book.getBookId());
        }
        Collections.sort(ids);
        return TextUtils.join(" ", ids);
    }

    @Test
    public void statusCodesSortShelfAndUnsyncedLists() {
        shelve(7, "a", 2);
        shelve(7, "b", 1);
        shelve(7, "c", 1);
        BookDao.updateCloudStatus("c", 3, "7");

        assertEquals("a b", ids(BookDao.getShelfBooks("7")));
        assertEquals("a", ids(BookDao.getUnsyncedAdded("7")));
        assertEquals("c", ids(BookDao.getUnsyncedRemoved("7")));
        assertTrue(BookDao.queryByBookId("c", "7").isEmpty());
        assertFalse(BookDao.queryByBookId("a", "7").isEmpty());

        BookDao.updateCloudStatus("a", 1, "7");
        assertTrue(BookDao.getUnsyncedAdded("7").isEmpty());
    }

    @Test
    public void saveReplacesTheRowOfTheSameKey() {
        shelve(7, "a", 3);
        shelve(7, "a", 2);
        assertEquals("a", ids(BookDao.getShelfBooks("7")));
        assertTrue(BookDao.getUnsyncedRemoved("7").isEmpty());

        BookResponse response = new BookResponse();
        response.setBookId("a");
        response.setBookName("Old");
        BookInfo.save(BookInfo.fromBookResponse(response));
        response.setBookName("New");
        response.setTotalChapters(12);
        BookInfo.save(BookInfo.fromBookResponse(response));
        assertEquals(1, BookInfo.queryById("a").size());
        assertEquals(Long.valueOf(12), BookInfo.queryById("a").get(0).getChapterCount());
        assertEquals("New", BookDao.getShelfBooks("7").get(0).getBookName());

        BookMapper.save(BookMapper.create("a", 7L, 1L, 1L, 1L, 1L, "0.0%", 100L, "UTF-8", 100L, "0.0%", ""));
        BookMapper.save(BookMapper.create("a", 7L, 5L, 2L, 9L, 300L, "40.0%", 200L, "UTF-8", 200L, "40.0%", "Ch 5"));
        List<BookMapper> records = BookMapper.queryByBookAndUser("a", "7");
        assertEquals(1, records.size());
        assertEquals(Long.valueOf(5), records.get(0).getChapIndex());
        assertEquals("40.0%", BookDao.getShelfBooks("7").get(0).getReadProgress());
    }

    @Test
    public void repeatedBookmarkGivesMinusOneAndDeleteFreesIt() {
        long first = Bookmark.insert(mark(7L, 3L, 120L));
        assertNotEquals(-1L, first);
        assertEquals(-1L, Bookmark.insert(mark(7L, 3L, 120L)));
        assertNotEquals(-1L, Bookmark.insert(mark(7L, 4L, 120L)));
        assertTrue(Bookmark.matchPage("a", "7", "3", 100, 200));
        assertFalse(Bookmark.matchPage("a", "7", "3", 0, 100));

        Bookmark.delete("a", "7", 120);
        assertTrue(Bookmark.query("a", "7").isEmpty());
        assertNotEquals(-1L, Bookmark.insert(mark(7L, 3L, 120L)));
    }

    @Test
    public void oneUsersRowsAreNotSeenByAnother() {
        shelve(7, "a", 2);
        BookMapper.save(BookMapper.create("a", 7L, 1L, 1L, 1L, 1L, "0.0%", 100L, "UTF-8", 100L, "0.0%", ""));
        Bookmark.insert(mark(7L, 1L, 1L));
        SearchHistory.insert(SearchHistory.create(1L, 7L, "dragon", 1L, 1L));

        assertTrue(BookDao.getShelfBooks("8").isEmpty());
        assertTrue(BookDao.getUnsyncedAdded("8").isEmpty());
        assertTrue(BookDao.queryByBookId("a", "8").isEmpty());
        assertTrue(BookMapper.queryByBookAndUser("a", "8").isEmpty());
        assertTrue(BookMapper.queryBooks("8").isEmpty());
        assertTrue(Bookmark.query("a", "8").isEmpty());
        assertTrue(SearchHistory.queryAll("8").isEmpty());
        assertEquals(1, SearchHistory.queryAll("7").size());

        shelve(8, "a", 1);
        BookDao.updateCloudStatus("a", 3, "8");
        BookDao.delete("a", "8");
        assertEquals("a", ids(BookDao.getUnsyncedAdded("7")));
    }

    private static Bookmark mark(Long userId, Long chapter, Long startWord) {
        return Bookmark.create("a", userId, chapter, 1L, 5L, startWord, "Ch", "text", 1000L);
    }
}

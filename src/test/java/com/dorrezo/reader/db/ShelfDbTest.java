/*
 * Robolectric tests of the local tables. A bookmark insert that repeats an existing mark returns
 * -1 until that mark is deleted. Each query on shelf books, book mappers, bookmarks and search
 * history is scoped to a user id, so rows written for one user never show for another, and one
 * user's changes leave another's rows as they were.
 */
package com.dorrezo.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The database rules the shelf, the sync and the reader rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfDbTest {

    private static void shelve(long userId, String bookId, long status) {
        BookDao.insert(BookDao.createRecord(userId, bookId, 0L, 100L, 100L, status));
    }

    @Test
    public void repeatedBookmarkGivesMinusOneAndDeleteFreesIt() {
        // The second identical insert gives -1, while the same book and start word in another
        // chapter inserts normally.
        long first = Bookmark.insert(mark(7L, 3L, 120L));
        assertNotEquals(-1L, first);
        assertEquals(-1L, Bookmark.insert(mark(7L, 3L, 120L)));
        assertNotEquals(-1L, Bookmark.insert(mark(7L, 4L, 120L)));
        // Start word 120 lies within 100..200 but not within 0..100, so only the first range
        // matches chapter 3's mark.
        assertTrue(Bookmark.matchPage("a", "7", "3", 100, 200));
        assertFalse(Bookmark.matchPage("a", "7", "3", 0, 100));

        // After chapter 3's mark is deleted only chapter 4's mark remains, and the identical mark
        // can be inserted again.
        Bookmark.delete("a", "7", 3, 120);
        assertEquals(1, Bookmark.query("a", "7").size());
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

        // User 8 shelving, updating and deleting the same book id must leave user 7's unsynced
        // added row untouched.
        shelve(8, "a", 1);
        BookDao.updateCloudStatus("a", 3, "8");
        BookDao.delete("a", "8");
        List<Book> added = BookDao.getUnsyncedAdded("7");
        assertEquals(1, added.size());
        assertEquals("a", added.get(0).getBookId());
    }

    private static Bookmark mark(Long userId, Long chapter, Long startWord) {
        return Bookmark.create("a", userId, chapter, 1L, 5L, startWord, "Ch", "text", 1000L);
    }
}

/*
 * Keeps each user's reading position per book in the read_record table. create assembles a record
 * from all twelve fields, save writes it over any earlier record of the same book and user, and
 * queryByBookAndUser reads it back. queryBooks lists the read history by joining read_record to
 * book_info and handing the select to BookDao.books, which builds Book objects. User ids go
 * through BookDao.user before binding.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's read record of a book (where reading stopped), one per user and book. Times are Unix
 * seconds.
 */
public class BookMapper {

    private String bookId;
    private Long userId;
    private Long chapIndex;
    private Long pageNum;
    private Long pageCount;
    private Long startWord;
    private String readProgress;
    private Long readTime;
    private String charset;
    private Long updateTime;
    private String readPercent;
    private String chapterTitle;

    public static BookMapper create(String bookId, Long userId, Long chapIndex, Long pageNum, Long pageCount,
                                    Long startWord, String readProgress, Long readTime, String charset,
                                    Long updateTime, String readPercent, String chapterTitle) {
        BookMapper record = new BookMapper();
        record.bookId = bookId;
        record.userId = userId;
        record.chapIndex = chapIndex;
        record.pageNum = pageNum;
        record.pageCount = pageCount;
        record.startWord = startWord;
        record.readProgress = readProgress;
        record.readTime = readTime;
        record.charset = charset;
        record.updateTime = updateTime;
        record.readPercent = readPercent;
        record.chapterTitle = chapterTitle;
        return record;
    }

    /** Stores the record, replacing the user's record of the same book. */
    public static void save(BookMapper record) {
        ContentValues values = new ContentValues();
        values.put("book_id", record.bookId);
        values.put("user_id", record.userId);
        values.put("chap_index", record.chapIndex);
        values.put("page_num", record.pageNum);
        values.put("page_count", record.pageCount);
        values.put("start_word", record.startWord);
        // readProgress goes into the progress column, which Book.COLUMNS reads as r.progress, so
        // the shelf and history lists show what is saved here.
        values.put("progress", record.readProgress);
        values.put("read_time", record.readTime);
        values.put("charset", record.charset);
        values.put("update_time", record.updateTime);
        values.put("read_percent", record.readPercent);
        values.put("chapter_title", record.chapterTitle);
        // UNIQUE (book_id, user_id) makes this an upsert: the old position row is deleted and the
        // new one inserted as a whole.
        DbHelper.db().insertWithOnConflict("read_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The unique pair allows at most one row; an empty list means the user has no record for the
     * book.
     */
    public static List<BookMapper> queryByBookAndUser(String bookId, String userId) {
        List<BookMapper> list = new ArrayList<>();
        Cursor c = DbHelper.db().rawQuery("SELECT * FROM read_record WHERE book_id = ? AND user_id = ?",
                new String[]{bookId, BookDao.user(userId)});
        try {
            while (c.moveToNext()) {
                list.add(create(c.getString(c.getColumnIndexOrThrow("book_id")),
                        c.getLong(c.getColumnIndexOrThrow("user_id")),
                        c.getLong(c.getColumnIndexOrThrow("chap_index")),
                        c.getLong(c.getColumnIndexOrThrow("page_num")),
                        c.getLong(c.getColumnIndexOrThrow("page_count")),
                        c.getLong(c.getColumnIndexOrThrow("start_word")),
                        c.getString(c.getColumnIndexOrThrow("progress")),
                        c.getLong(c.getColumnIndexOrThrow("read_time")),
                        c.getString(c.getColumnIndexOrThrow("charset")),
                        c.getLong(c.getColumnIndexOrThrow("update_time")),
                        c.getString(c.getColumnIndexOrThrow("read_percent")),
                        c.getString(c.getColumnIndexOrThrow("chapter_title"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The books the user has read, the last read first. */
    public static List<Book> queryBooks(String userId) {
        // Starting from read_record rather than shelf also lists books read but never shelved;
        // with no book_info row their details are null. The alias r is required because
        // Book.COLUMNS names r.progress and r.chapter_title. Two books read in the same second
        // come in no fixed order.
        return BookDao.books("SELECT r.book_id AS book_id, r.read_time AS read_time, " + Book.COLUMNS
                + " FROM read_record r LEFT JOIN book_info i ON i.book_id = r.book_id"
                + " WHERE r.user_id = ? ORDER BY r.read_time DESC", BookDao.user(userId));
    }

    public Long getChapIndex() {
        return chapIndex;
    }

    public Long getPageNum() {
        return pageNum;
    }

    public Long getPageCount() {
        return pageCount;
    }

    public Long getStartWord() {
        return startWord;
    }

    public String getReadProgress() {
        return readProgress;
    }
}

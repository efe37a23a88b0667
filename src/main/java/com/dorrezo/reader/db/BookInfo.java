/*
 * Caches book details from the server in the book_info table, one row per book id.
 * fromBookResponse copies a BookResponse into a BookInfo field by field, save writes all thirteen
 * columns over any earlier row for that id, and queryById reads rows back into the same fields.
 * The shelf and read-history queries join this table for names, covers and chapter counts, so a
 * book saved here shows up in those lists.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrezo.reader.api.response.BookResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The book-detail cache: one row per book id, filled from the server's BookResponse.
 */
public class BookInfo {

    private String bookId;
    private String bookName;
    private String author;
    private String coverUrl;
    private String intro;
    /** Publisher name, e.g. "移动和阅读" or "本地书籍". */
    private String source;
    private int status;
    private int finished;
    private int freeType;
    private Long freeChapterCount;
    private Long chapterCount;
    /** Time of the latest chapter, Unix seconds. */
    private long updateTime;
    private String lastChapterTitle;

    public static BookInfo fromBookResponse(BookResponse response) {
        BookInfo info = new BookInfo();
        info.bookId = response.getBookId();
        info.bookName = response.getBookName();
        info.author = response.getBookAuthor();
        info.coverUrl = response.getBookCoverUrl();
        info.intro = response.getBookDescription();
        info.source = response.getPublisher();
        info.status = response.getStatus();
        info.finished = response.getIsFinished();
        info.freeType = response.getIsLimitFree();
        // Both counts are held as Long to match the INTEGER columns and the Cursor.getLong read in
        // queryById.
        info.freeChapterCount = Long.valueOf(response.getMaxFreeChapter());
        info.chapterCount = Long.valueOf(response.getTotalChapters());
        // Book.hasUpdate compares this value with the shelf read time, so both must use the same
        // unit.
        info.updateTime = response.getUpdateTime();
        info.lastChapterTitle = response.getLastChapterTitle();
        return info;
    }

    /** Stores the book, replacing the row of the same book id. */
    public static void save(BookInfo info) {
        ContentValues values = new ContentValues();
        values.put("book_id", info.bookId);
        values.put("book_name", info.bookName);
        values.put("author", info.author);
        values.put("cover_url", info.coverUrl);
        values.put("intro", info.intro);
        values.put("source", info.source);
        values.put("status", info.status);
        values.put("finished", info.finished);
        values.put("free_type", info.freeType);
        values.put("free_chapter_count", info.freeChapterCount);
        values.put("chapter_count", info.chapterCount);
        values.put("update_time", info.updateTime);
        values.put("last_chapter_title", info.lastChapterTitle);
        // The book id is the primary key, so REPLACE overwrites the whole row: a field left null
        // in the response becomes NULL, not the old value.
        DbHelper.db().insertWithOnConflict("book_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The primary key allows at most one row; an empty list means the book is not cached.
     */
    public static List<BookInfo> queryById(String bookId) {
        List<BookInfo> list = new ArrayList<>();
        Cursor c = DbHelper.db().rawQuery("SELECT * FROM book_info WHERE book_id = ?", new String[]{bookId});
        try {
            while (c.moveToNext()) {
                BookInfo info = new BookInfo();
                info.bookId = c.getString(c.getColumnIndexOrThrow("book_id"));
                info.bookName = c.getString(c.getColumnIndexOrThrow("book_name"));
                info.author = c.getString(c.getColumnIndexOrThrow("author"));
                info.coverUrl = c.getString(c.getColumnIndexOrThrow("cover_url"));
                info.intro = c.getString(c.getColumnIndexOrThrow("intro"));
                info.source = c.getString(c.getColumnIndexOrThrow("source"));
                info.status = c.getInt(c.getColumnIndexOrThrow("status"));
                info.finished = c.getInt(c.getColumnIndexOrThrow("finished"));
                info.freeType = c.getInt(c.getColumnIndexOrThrow("free_type"));
                // getLong reads a NULL column as 0, so after a round trip a missing count looks
                // the same as zero.
                info.freeChapterCount = c.getLong(c.getColumnIndexOrThrow("free_chapter_count"));
                info.chapterCount = c.getLong(c.getColumnIndexOrThrow("chapter_count"));
                info.updateTime = c.getLong(c.getColumnIndexOrThrow("update_time"));
                info.lastChapterTitle = c.getString(c.getColumnIndexOrThrow("last_chapter_title"));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getIntro() {
        return intro;
    }

    public String getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public int getFreeType() {
        return freeType;
    }

    public Long getFreeChapterCount() {
        return freeChapterCount;
    }

    public Long getChapterCount() {
        return chapterCount;
    }
}

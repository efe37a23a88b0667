/*
 * Stores bookmarks in the bookmark table, where a mark is unique per book, user, chapter index and
 * start word. insert adds a mark unless that page is already marked, delete removes one by the
 * same four keys, query lists a user's marks in a book, and matchPage tests whether a page holds a
 * mark. The start word, stored in start_word and carried in the progress field, is what ties a
 * page to its mark.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's bookmark: a page of a chapter, known by the chapter and the page's start word.
 */
public class Bookmark {

    private String bookId;
    private Long userId;
    private Long chapterIndex;
    private Long pageNum;
    private Long pageCount;
    private Long progress;
    private String chapterTitle;
    private String pageText;
    private Long createTime;

    /** progress is the start word of the page; createTime is in milliseconds. */
    public static Bookmark create(String bookId, Long userId, Long chapterIndex, Long pageNum, Long pageCount,
                                  Long progress, String chapterTitle, String pageText, Long createTime) {
        Bookmark mark = new Bookmark();
        mark.bookId = bookId;
        mark.userId = userId;
        mark.chapterIndex = chapterIndex;
        mark.pageNum = pageNum;
        mark.pageCount = pageCount;
        mark.progress = progress;
        mark.chapterTitle = chapterTitle;
        mark.pageText = pageText;
        mark.createTime = createTime;
        return mark;
    }

    /** The new row id, or -1 when the user already has a mark on that page. */
    public static long insert(Bookmark mark) {
        ContentValues values = new ContentValues();
        values.put("book_id", mark.bookId);
        values.put("user_id", mark.userId);
        values.put("chap_index", mark.chapterIndex);
        values.put("page_num", mark.pageNum);
        values.put("page_count", mark.pageCount);
        values.put("start_word", mark.progress);
        values.put("chapter_title", mark.chapterTitle);
        values.put("page_text", mark.pageText);
        values.put("create_time", mark.createTime);
        // CONFLICT_IGNORE keeps the first mark: a second insert for the same page leaves the old
        // row, page text and create time included, untouched.
        return DbHelper.db().insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The int chapter and start word are bound as decimal text, e.g. chapter 4 and word 1200
     * become "4" and "1200"; when no mark matches, nothing is deleted.
     */
    public static void delete(String bookId, String userId, int chapter, int startWord) {
        DbHelper.db().delete("bookmark", "book_id = ? AND user_id = ? AND chap_index = ? AND start_word = ?",
                new String[]{bookId, BookDao.user(userId), String.valueOf(chapter), String.valueOf(startWord)});
    }

    /** The user's marks in the book, in reading order. */
    public static List<Bookmark> query(String bookId, String userId) {
        List<Bookmark> list = new ArrayList<>();
        // Sorting by chapter index and then start word puts chapter 2 word 50 before chapter 2
        // word 900, and both before chapter 10 word 0, since the INTEGER columns sort as numbers.
        Cursor c = DbHelper.db().rawQuery("SELECT * FROM bookmark WHERE book_id = ? AND user_id = ?"
                + " ORDER BY chap_index, start_word", new String[]{bookId, BookDao.user(userId)});
        try {
            while (c.moveToNext()) {
                list.add(create(c.getString(c.getColumnIndexOrThrow("book_id")),
                        c.getLong(c.getColumnIndexOrThrow("user_id")),
                        c.getLong(c.getColumnIndexOrThrow("chap_index")),
                        c.getLong(c.getColumnIndexOrThrow("page_num")),
                        c.getLong(c.getColumnIndexOrThrow("page_count")),
                        c.getLong(c.getColumnIndexOrThrow("start_word")),
                        c.getString(c.getColumnIndexOrThrow("chapter_title")),
                        c.getString(c.getColumnIndexOrThrow("page_text")),
                        c.getLong(c.getColumnIndexOrThrow("create_time"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** True when the user has a mark in the chapter starting at a word in [startWord, endWord). */
    public static boolean matchPage(String bookId, String userId, String chapter, int startWord, int endWord) {
        // The half-open range matches only a mark that starts on the page: for a page of words
        // 1200 to 1499 the caller passes 1200 and 1500, and a mark at 1500 belongs to the next
        // page.
        Cursor c = DbHelper.db().rawQuery("SELECT id FROM bookmark WHERE book_id = ? AND user_id = ?"
                        + " AND chap_index = ? AND start_word >= ? AND start_word < ?",
                new String[]{bookId, BookDao.user(userId), chapter, String.valueOf(startWord), String.valueOf(endWord)});
        try {
            // moveToFirst is true as soon as one row exists; only id is selected because no value
            // is read.
            return c.moveToFirst();
        } finally {
            // finally closes the cursor after the return value has been computed.
            c.close();
        }
    }

    public Long getChapterIndex() {
        return chapterIndex;
    }

    public Long getProgress() {
        return progress;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getPageText() {
        return pageText;
    }

    public Long getCreateTime() {
        return createTime;
    }
}

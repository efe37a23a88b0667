package com.dorrezo.reader.db;

import android.database.Cursor;

/**
 * A book as the shelf and the read history show it: the book's details with the user's reading
 * state. Built by BookDao and BookMapper queries from the columns of {@link #COLUMNS}.
 */
public class Book {

    /** Source of the books imported from local files. */
    static final String LOCAL_SOURCE = "本地书籍";

    /** The select list the queries give, with the aliases {@link #fromCursor} reads. */
    static final String COLUMNS = "i.book_name AS book_name, i.author AS author,"
            + " i.cover_url AS cover_url, i.intro AS intro, i.source AS source,"
            + " i.finished AS finished, i.free_type AS free_type, i.chapter_count AS chapter_count,"
            + " i.update_time AS chapter_update_time, i.last_chapter_title AS last_chapter_title,"
            + " r.progress AS progress, r.chapter_title AS chapter_title";

    private String bookId;
    private String bookName;
    private String author;
    private String coverUrl;
    private String intro;
    private String source;
    private int finished;
    private int free;
    private Long chapterCount;
    private long chapterUpdateTime;
    private String latestChapterTitle;
    private String readProgress;
    private String lastReadChapterTitle;
    private Long lastReadTime;

    /** Reads a row that has {@link #COLUMNS} plus book_id and read_time. */
    static Book fromCursor(Cursor c) {
        Book book = new Book();
        book.bookId = c.getString(c.getColumnIndexOrThrow("book_id"));
        book.bookName = c.getString(c.getColumnIndexOrThrow("book_name"));
        book.author = c.getString(c.getColumnIndexOrThrow("author"));
        book.coverUrl = c.getString(c.getColumnIndexOrThrow("cover_url"));
        book.intro = c.getString(c.getColumnIndexOrThrow("intro"));
        book.source = c.getString(c.getColumnIndexOrThrow("source"));
        book.finished = c.getInt(c.getColumnIndexOrThrow("finished"));
        book.free = c.getInt(c.getColumnIndexOrThrow("free_type"));
        book.chapterCount = c.getLong(c.getColumnIndexOrThrow("chapter_count"));
        book.chapterUpdateTime = c.getLong(c.getColumnIndexOrThrow("chapter_update_time"));
        book.latestChapterTitle = c.getString(c.getColumnIndexOrThrow("last_chapter_title"));
        book.readProgress = c.getString(c.getColumnIndexOrThrow("progress"));
        book.lastReadChapterTitle = c.getString(c.getColumnIndexOrThrow("chapter_title"));
        book.lastReadTime = c.getLong(c.getColumnIndexOrThrow("read_time"));
        return book;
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

    public int getFinished() {
        return finished;
    }

    public int getFree() {
        return free;
    }

    public Long getChapterCount() {
        return chapterCount;
    }

    /** 1 for a book imported from a local file, else 0. */
    public Long getBookType() {
        return LOCAL_SOURCE.equals(source) ? 1L : 0L;
    }

    /** True when a chapter came out after the user last read the book. */
    public boolean hasUpdate() {
        return chapterUpdateTime > lastReadTime;
    }

    public String getLatestChapterTitle() {
        return latestChapterTitle;
    }

    public String getReadProgress() {
        return readProgress;
    }

    public String getLastReadChapterTitle() {
        return lastReadChapterTitle;
    }

    /** Unix seconds; 0 when never read. */
    public Long getLastReadTime() {
        return lastReadTime;
    }
}

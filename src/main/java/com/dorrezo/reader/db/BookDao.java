/*
 * Stores shelf entries and reads a user's shelf back as Book objects. Entries are written whole by
 * insert or changed one column at a time (status, read time), always keyed by book id and user id.
 * The list queries all build on BOOKS, which joins each entry to the cached book details and to
 * the user's read record, and run through books(), which BookMapper also uses. Every user id
 * passed in as a string goes through user() before it is bound.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrezo.reader.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's shelf entry, one per user and book. Status: 1 synced with the cloud shelf, 2 added
 * here and not yet synced, 3 removed here and not yet synced.
 */
public class BookDao {

    private static final int STATUS_ADDED = 2;
    private static final int STATUS_REMOVED = 3;

    /**
     * The LEFT JOINs keep an entry even when its book_info or read_record row is missing; the Book
     * then has null detail strings. It ends in an open WHERE with a trailing space so callers can
     * append "AND ..." and then ORDER.
     */
    private static final String BOOKS = "SELECT s.book_id AS book_id, s.read_time AS read_time, "
            + Book.COLUMNS + " FROM shelf s LEFT JOIN book_info i ON i.book_id = s.book_id"
            + " LEFT JOIN read_record r ON r.book_id = s.book_id AND r.user_id = s.user_id"
            + " WHERE s.user_id = ? ";
    /**
     * Last read first; entries with the same read time, e.g. two with read time 0, fall back to
     * the newest update.
     */
    private static final String ORDER = " ORDER BY s.read_time DESC, s.update_time DESC";

    private Long userId;
    private String bookId;
    private Long readTime;
    private Long createTime;
    private Long updateTime;
    private Long status;

    public static BookDao createRecord(Long userId, String bookId, Long readTime, Long createTime,
                                       Long updateTime, Long status) {
        BookDao row = new BookDao();
        row.userId = userId;
        row.bookId = bookId;
        row.readTime = readTime;
        row.createTime = createTime;
        row.updateTime = updateTime;
        row.status = status;
        return row;
    }

    /** Stores the entry, replacing the user's entry for the same book. */
    public static long insert(BookDao row) {
        ContentValues values = new ContentValues();
        values.put("user_id", row.userId);
        values.put("book_id", row.bookId);
        values.put("read_time", row.readTime);
        values.put("create_time", row.createTime);
        values.put("update_time", row.updateTime);
        values.put("status", row.status);
        // UNIQUE (user_id, book_id) makes this replace the user's earlier entry for the book; the
        // return is the new row id, or -1 on error.
        return DbHelper.db().insertWithOnConflict("shelf", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Only the status column changes; when the user has no entry for the book, nothing is updated
     * and no row is created.
     */
    public static void updateCloudStatus(String bookId, int status, String userId) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        DbHelper.db().update("shelf", values, "book_id = ? AND user_id = ?", new String[]{bookId, user(userId)});
    }

    public static void updateReadTime(String bookId, long readTime, String userId) {
        ContentValues values = new ContentValues();
        values.put("read_time", readTime);
        DbHelper.db().update("shelf", values, "book_id = ? AND user_id = ?", new String[]{bookId, user(userId)});
    }

    /**
     * Removes the row outright, unlike setting status 3, which keeps the entry for
     * getUnsyncedRemoved.
     */
    public static void delete(String bookId, String userId) {
        DbHelper.db().delete("shelf", "book_id = ? AND user_id = ?", new String[]{bookId, user(userId)});
    }

    /** The user's entry for the book while it is on the shelf (not removed). */
    public static List<BookDao> queryByBookId(String bookId, String userId) {
        List<BookDao> list = new ArrayList<>();
        // Status is bound as the text "3"; the INTEGER affinity of the column makes SQLite compare
        // it as a number.
        Cursor c = DbHelper.db().rawQuery("SELECT * FROM shelf WHERE book_id = ? AND user_id = ? AND status <> ?",
                new String[]{bookId, user(userId), String.valueOf(STATUS_REMOVED)});
        try {
            while (c.moveToNext()) {
                list.add(createRecord(c.getLong(c.getColumnIndexOrThrow("user_id")),
                        c.getString(c.getColumnIndexOrThrow("book_id")),
                        c.getLong(c.getColumnIndexOrThrow("read_time")),
                        c.getLong(c.getColumnIndexOrThrow("create_time")),
                        c.getLong(c.getColumnIndexOrThrow("update_time")),
                        c.getLong(c.getColumnIndexOrThrow("status"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The books on the user's shelf, the last read first; removed books are left out. */
    public static List<Book> getShelfBooks(String userId) {
        // status <> 3 keeps both synced (1) and locally added (2) entries.
        return books(BOOKS + "AND s.status <> ?" + ORDER, user(userId), String.valueOf(STATUS_REMOVED));
    }

    public static List<Book> getUnsyncedAdded(String userId) {
        return books(BOOKS + "AND s.status = ?" + ORDER, user(userId), String.valueOf(STATUS_ADDED));
    }

    /**
     * Removed entries still join to their book details, so the same Book fields are available for
     * them as for shelf books.
     */
    public static List<Book> getUnsyncedRemoved(String userId) {
        return books(BOOKS + "AND s.status = ?" + ORDER, user(userId), String.valueOf(STATUS_REMOVED));
    }

    /** Shelf books whose name or author contains the word. */
    public static List<Book> queryByWord(String userId, String word) {
        // The word is put into the pattern as it is: "ab" becomes "%ab%", and a % or _ typed in it
        // acts as a LIKE wildcard.
        String like = "%" + word + "%";
        return books(BOOKS + "AND s.status <> ? AND (i.book_name LIKE ? OR i.author LIKE ?)" + ORDER,
                user(userId), String.valueOf(STATUS_REMOVED), like, like);
    }

    /**
     * Package-private so BookMapper can run its own select through it; the sql must give
     * Book.COLUMNS plus book_id and read_time, the names Book.fromCursor reads.
     */
    static List<Book> books(String sql, String... args) {
        List<Book> list = new ArrayList<>();
        Cursor c = DbHelper.db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(Book.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The user id column value of a session user id. */
    static String user(String userId) {
        // The value from AccountUtils.toLong is turned back into decimal text so it can be bound
        // as a selection argument.
        return String.valueOf(AccountUtils.toLong(userId));
    }
}

/*
 * Stores and reads rows of the search_history table through DbHelper.db(), converting between
 * SearchHistory objects and ContentValues or Cursor rows. Every lookup goes through the private
 * query helper, which sorts by time, newest first, and rebuilds each row with create. User ids
 * pass through BookDao.user before they reach SQL in each filter. Deletes and time updates address
 * rows by keyword and user, not by id.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyword the user searched for. Type 2 is an author search. Times are in milliseconds.
 */
public class SearchHistory {

    /**
     * Boxed so a null id can be put into ContentValues as SQL NULL.
     */
    private Long id;
    private Long userId;
    private String keyword;
    private Long type;
    private Long time;

    public static SearchHistory create(Long id, Long userId, String keyword, Long type, Long time) {
        SearchHistory history = new SearchHistory();
        history.id = id;
        history.userId = userId;
        history.keyword = keyword;
        history.type = type;
        history.time = time;
        return history;
    }

    public static void insert(SearchHistory history) {
        ContentValues values = new ContentValues();
        values.put("id", history.id);
        values.put("user_id", history.userId);
        values.put("keyword", history.keyword);
        values.put("type", history.type);
        values.put("time", history.time);
        // CONFLICT_REPLACE makes a row that clashes on a unique constraint replace the old one
        // instead of failing.
        DbHelper.db().insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The user's history, the newest first. */
    public static List<SearchHistory> queryAll(String userId) {
        return query("user_id = ?", BookDao.user(userId));
    }

    /** The user's keywords that contain the word. */
    public static List<SearchHistory> queryLike(String userId, String word) {
        // The word is wrapped in % wildcards; any % or _ inside it also acts as a wildcard, so
        // "a_b" matches "axb".
        return query("user_id = ? AND keyword LIKE ?", BookDao.user(userId), "%" + word + "%");
    }

    public static List<SearchHistory> queryByKeyword(String userId, String keyword) {
        // Exact match, so the result lists the user's duplicate rows of one keyword, if any.
        return query("user_id = ? AND keyword = ?", BookDao.user(userId), keyword);
    }

    public static void delete(String keyword, String userId) {
        // Removes every row of the user whose keyword matches exactly; the keyword is the first
        // argument here, unlike the query methods.
        DbHelper.db().delete("search_history", "keyword = ? AND user_id = ?", new String[]{keyword, BookDao.user(userId)});
    }

    /**
     * Changes only the time of rows that already match; nothing is inserted when none does.
     */
    public static void updateTime(long time, String userId, String keyword) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        DbHelper.db().update("search_history", values, "user_id = ? AND keyword = ?", new String[]{BookDao.user(userId), keyword});
    }

    private static List<SearchHistory> query(String where, String... args) {
        List<SearchHistory> list = new ArrayList<>();
        // A null column list selects all columns; "time DESC" is why every public query returns
        // the newest rows first.
        Cursor c = DbHelper.db().query("search_history", null, where, args, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                list.add(create(c.getLong(c.getColumnIndexOrThrow("id")),
                        c.getLong(c.getColumnIndexOrThrow("user_id")),
                        c.getString(c.getColumnIndexOrThrow("keyword")),
                        c.getLong(c.getColumnIndexOrThrow("type")),
                        c.getLong(c.getColumnIndexOrThrow("time"))));
            }
        } finally {
            // Closed in finally so the cursor is released even when a column lookup throws.
            c.close();
        }
        return list;
    }

    public String getKeyword() {
        return keyword;
    }

    public Long getType() {
        return type;
    }
}

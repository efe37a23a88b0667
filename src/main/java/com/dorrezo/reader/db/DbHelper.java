/*
 * Opens and creates the reader's SQLite database and gives every row class of this package its
 * writable connection through db(). The helper is cached in a static field and rebuilt when the
 * application context changes, so each db() call goes through getInstance. onCreate makes all six
 * tables on first open; the PRIMARY KEY and UNIQUE constraints it declares are what the REPLACE
 * and IGNORE inserts of the row classes depend on.
 */
package com.dorrezo.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrezo.reader.app.App;

/**
 * The app's one SQLite database: a table per row class of this package.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "reader.db";
    /**
     * SQLiteOpenHelper calls onCreate only for a new database file and onUpgrade when this number
     * is higher than the one stored in the file.
     */
    private static final int DB_VERSION = 1;

    private static DbHelper instance;

    private final Context context;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** The helper of the running application (a new application, as under tests, gets its own). */
    public static synchronized DbHelper getInstance() {
        // App.getInstance is set in App.onCreate; before that it returns null and this line throws
        // NullPointerException. The identity check replaces the helper when a different
        // application context is current.
        Context app = App.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DbHelper(app);
        }
        return instance;
    }

    static SQLiteDatabase db() {
        // SQLiteOpenHelper keeps the opened database, so repeated calls return the same
        // connection; the first call on a new file runs onCreate.
        return getInstance().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_info (book_id TEXT PRIMARY KEY, book_name TEXT, author TEXT,"
                + " cover_url TEXT, intro TEXT, source TEXT, status INTEGER, finished INTEGER,"
                + " free_type INTEGER, free_chapter_count INTEGER, chapter_count INTEGER,"
                + " update_time INTEGER, last_chapter_title TEXT)");
        db.execSQL("CREATE TABLE shelf (user_id INTEGER, book_id TEXT, read_time INTEGER,"
                + " create_time INTEGER, update_time INTEGER, status INTEGER,"
                + " UNIQUE (user_id, book_id))");
        db.execSQL("CREATE TABLE read_record (book_id TEXT, user_id INTEGER, chap_index INTEGER,"
                + " page_num INTEGER, page_count INTEGER, start_word INTEGER, progress TEXT,"
                + " read_time INTEGER, charset TEXT, update_time INTEGER, read_percent TEXT,"
                + " chapter_title TEXT, UNIQUE (book_id, user_id))");
        // The UNIQUE clause over book, user, chapter index and start word is what makes
        // Bookmark.insert return -1 for a page that is already marked.
        db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT,"
                + " user_id INTEGER, chap_index INTEGER, page_num INTEGER, page_count INTEGER,"
                + " start_word INTEGER, chapter_title TEXT, page_text TEXT, create_time INTEGER,"
                + " UNIQUE (book_id, user_id, chap_index, start_word))");
        db.execSQL("CREATE TABLE search_history (id INTEGER PRIMARY KEY, user_id INTEGER,"
                + " keyword TEXT, type INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE account (user_id INTEGER PRIMARY KEY, token TEXT, user_name TEXT,"
                + " nick_name TEXT, avatar_url TEXT, balance TEXT, sub_balance TEXT,"
                + " device_only INTEGER, mobile_num TEXT, is_login INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

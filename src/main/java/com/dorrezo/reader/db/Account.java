/*
 * Maps User objects to rows of the account table and back. insert writes every field of the
 * account's user, plus the is_login flag, into one row keyed by user id, so saving the same user
 * again overwrites its earlier row, token and flag included. queryLoggedIn and queryAll share one
 * private reader that rebuilds a User for each row and wraps it with fromUser. deleteAll empties
 * the table.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrezo.reader.api.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored user account; isLogin 1 marks the logged-in one.
 */
public class Account {

    private User user;
    private Long isLogin;

    /**
     * The account keeps the same User reference it is given, not a copy, so later changes to that
     * User show through getUser.
     */
    public static Account fromUser(User user, Long isLogin) {
        Account account = new Account();
        account.user = user;
        account.isLogin = isLogin;
        return account;
    }

    /** Stores the account, replacing the row of the same user id. */
    public static void insert(Account account) {
        User user = account.user;
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("token", user.getToken());
        values.put("user_name", user.getUserName());
        values.put("nick_name", user.getNickName());
        values.put("avatar_url", user.getAvatarUrl());
        values.put("balance", user.getBalance());
        values.put("sub_balance", user.getSubBalance());
        values.put("device_only", user.getDeviceOnly());
        values.put("mobile_num", user.getMobileNum());
        values.put("is_login", account.isLogin);
        // user_id is the primary key, so with CONFLICT_REPLACE SQLite deletes any row with that id
        // before inserting; all ten columns are set here, so the row is rewritten whole.
        DbHelper.db().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteAll() {
        DbHelper.db().delete("account", null, null);
    }

    /** The logged-in accounts. */
    public static List<Account> queryLoggedIn() {
        // The flag is bound as the text "1"; the INTEGER affinity of is_login makes SQLite compare
        // it as the number 1. More than one row can carry the flag, so callers get a list.
        return query("is_login = ?", "1");
    }

    public static List<Account> queryAll() {
        // A null where clause with an empty argument array selects every row.
        return query(null);
    }

    private static List<Account> query(String where, String... args) {
        List<Account> list = new ArrayList<>();
        // Null columns select them all, and each is then found by name, so the table's column
        // order does not matter; a missing column makes getColumnIndexOrThrow throw
        // IllegalArgumentException.
        Cursor c = DbHelper.db().query("account", null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                User user = new User();
                user.setUserId(c.getInt(c.getColumnIndexOrThrow("user_id")));
                user.setToken(c.getString(c.getColumnIndexOrThrow("token")));
                user.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
                user.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
                user.setAvatarUrl(c.getString(c.getColumnIndexOrThrow("avatar_url")));
                user.setBalance(c.getString(c.getColumnIndexOrThrow("balance")));
                user.setSubBalance(c.getString(c.getColumnIndexOrThrow("sub_balance")));
                user.setDeviceOnly(c.getInt(c.getColumnIndexOrThrow("device_only")));
                user.setMobileNum(c.getString(c.getColumnIndexOrThrow("mobile_num")));
                list.add(fromUser(user, c.getLong(c.getColumnIndexOrThrow("is_login"))));
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws partway
            // through.
            c.close();
        }
        return list;
    }

    public User getUser() {
        return user;
    }
}

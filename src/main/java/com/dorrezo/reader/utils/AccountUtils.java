package com.dorrezo.reader.utils;

/**
 * Id conversions for the database's number columns.
 */
public class AccountUtils {

    /** A user id string as a number; 0 for an empty or non-numeric id (no user). */
    public static long toLong(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static long toLong(int value) {
        return value;
    }
}

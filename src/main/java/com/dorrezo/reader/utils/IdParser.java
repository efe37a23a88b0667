package com.dorrezo.reader.utils;

/**
 * Reads ids and counts that come as text or as long numbers.
 */
public class IdParser {

    /**
     * @return the number in {@code value}, or 0 when it is empty or not a number
     */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(long value) {
        return (int) value;
    }
}

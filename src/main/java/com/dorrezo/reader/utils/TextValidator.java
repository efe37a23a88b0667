package com.dorrezo.reader.utils;

/**
 * A rule for an input field.
 */
public class TextValidator {

    /** The text must not be empty. */
    public static final int NOT_EMPTY = 0;
    /** The text must be a mobile number: 11 digits starting with 1. */
    public static final int MOBILE = 1;

    private final int mode;

    public TextValidator(int mode) {
        this.mode = mode;
    }

    public boolean isValid(CharSequence text) {
        String value = text == null ? "" : text.toString().trim();
        if (mode == MOBILE) {
            return value.matches("1\\d{10}");
        }
        return value.length() > 0;
    }
}

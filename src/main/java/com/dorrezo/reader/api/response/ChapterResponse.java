package com.dorrezo.reader.api.response;

/**
 * One entry of a book's chapter list file (a JSON array, in chapter order from chapter 1).
 */
public class ChapterResponse {
    private String title;
    /** "0" for a free chapter. */
    private String price;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}

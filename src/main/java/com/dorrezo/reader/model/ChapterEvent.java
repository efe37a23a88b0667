package com.dorrezo.reader.model;

import com.google.gson.Gson;

/**
 * A move to another chapter, handed to the tracker as JSON.
 */
public class ChapterEvent {

    public String bookId;

    public int chapIndex;

    public ChapterEvent(String bookId, int chapIndex) {
        this.bookId = bookId;
        this.chapIndex = chapIndex;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

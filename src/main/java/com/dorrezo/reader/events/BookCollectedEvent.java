/*
 * Mutable holder of one book id string, null until the poster sets it.
 */
package com.dorrezo.reader.events;

public class BookCollectedEvent {
    public String bookId;
}

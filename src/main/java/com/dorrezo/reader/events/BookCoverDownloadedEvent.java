/*
 * Mutable holder of one book id string, null until it is assigned.
 */
package com.dorrezo.reader.events;

public class BookCoverDownloadedEvent {
    public String bookId;
}

/*
 * Holds book id strings, starting as an empty list rather than null.
 */
package com.dorrezo.reader.events;

import java.util.ArrayList;
import java.util.List;

public class ShelfBooksEvent {
    public List<String> bookIds = new ArrayList<>();
}

/*
 * Mutable holder of a chapter index and page number, both strings.
 */
package com.dorrezo.reader.events;

public class PageDrawnEvent {
    public String chapIndex;
    public String pageNum;
}

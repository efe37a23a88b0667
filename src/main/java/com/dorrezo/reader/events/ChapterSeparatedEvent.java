/*
 * Posted by SeparateFileService after a split: chapter, page count text, page word boundaries.
 */
package com.dorrezo.reader.events;

import java.util.List;

public class ChapterSeparatedEvent {
    public String chapIndex;
    public String pageCount;
    public List<Integer> pageWords;
}

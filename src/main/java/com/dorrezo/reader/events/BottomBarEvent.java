/*
 * Event with one int index, set at construction and only read afterwards.
 */
package com.dorrezo.reader.events;

public class BottomBarEvent {
    private int index;

    public BottomBarEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

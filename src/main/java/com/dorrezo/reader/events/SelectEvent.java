package com.dorrezo.reader.events;

public class SelectEvent {
    /** Visibility of the bottom tabs (View.VISIBLE / View.GONE). */
    public int visibility;
    public boolean deleteEnabled;

    public SelectEvent(int visibility, boolean deleteEnabled) {
        this.visibility = visibility;
        this.deleteEnabled = deleteEnabled;
    }
}

package com.dorrezo.reader.events;

public class AnnouncementEvent {
    /** Tab to select: 0 shelf, 1 store, 2 category, 3 profile. */
    public int position;
}

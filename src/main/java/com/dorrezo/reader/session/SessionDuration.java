package com.dorrezo.reader.session;

import java.util.Locale;

/**
 * Length of a foreground session, written to the session log as h:mm:ss.
 */
public class SessionDuration {

    private final long seconds;

    public SessionDuration(long seconds) {
        this.seconds = seconds;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}

package applog.session.core;

import com.dorrezo.reader.utils.Logger;

/**
 * Stand-in for the session log library (applog.session.core.LogHelper): writes a line when a use
 * session starts and ends into the app's log files, through Logger.
 */
public class LogHelper {
    private static final LogHelper INSTANCE = new LogHelper();

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        return INSTANCE;
    }

    /** At app launch: the first session starts. */
    public void init() {
        Logger.getInstance().log("session log: app launched");
        startSession();
    }

    /** The app came to the front. */
    public void startSession() {
        Logger.getInstance().log("session start");
    }

    /** The app went to the background after the given session length. */
    public void endSession(String duration) {
        Logger.getInstance().log("session end, duration " + duration);
    }
}

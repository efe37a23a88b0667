package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for Answers analytics (com.crashlytics.android.answers.Answers): records nothing but a log line. */
public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs the event; real Answers sends it to its analytics service.
     */
    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, event.toString());
    }
}

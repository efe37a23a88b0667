package com.crashlytics.android.answers;

/** Stand-in for an Answers custom event (com.crashlytics.android.answers.CustomEvent). */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        attributes.put("name", eventName);
    }
}

/*
 * Stores method and success as plain attributes.
 */
package com.crashlytics.android.answers;

/** Stand-in for the Answers sign-up event (com.crashlytics.android.answers.SignUpEvent). */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}

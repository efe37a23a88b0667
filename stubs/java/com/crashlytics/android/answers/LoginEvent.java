/*
 * Stores method and success as plain attributes.
 */
package com.crashlytics.android.answers;

/** Stand-in for the Answers login event (com.crashlytics.android.answers.LoginEvent). */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}

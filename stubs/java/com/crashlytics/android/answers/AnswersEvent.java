/*
 * Collects each attribute in insertion order for toString to show.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the base of the Answers analytics events (com.crashlytics.android.answers.AnswersEvent). */
public abstract class AnswersEvent<T extends AnswersEvent> {
    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}

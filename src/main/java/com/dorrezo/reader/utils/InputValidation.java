package com.dorrezo.reader.utils;

import android.widget.EditText;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Turns an input field into the check of its validity.
 */
public class InputValidation {

    /**
     * @return an Observable that, when subscribed, emits once whether the field's text passes
     * {@code validator} as it is then, and completes
     */
    public static Observable<Boolean> observe(final EditText editText, final TextValidator validator) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return validator.isValid(editText.getText());
            }
        });
    }
}

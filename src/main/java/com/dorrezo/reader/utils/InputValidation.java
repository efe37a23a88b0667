package com.dorrezo.reader.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Turns an input field into a stream of its validity.
 */
public class InputValidation {

    /**
     * @return an Observable that emits at once whether the field's text passes {@code validator},
     * then again on every change of the text
     */
    public static Observable<Boolean> observe(final EditText editText, final TextValidator validator) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(validator.isValid(s));
                        }
                    }
                };
                editText.addTextChangedListener(watcher);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        editText.removeTextChangedListener(watcher);
                    }
                }));
                subscriber.onNext(validator.isValid(editText.getText()));
            }
        });
    }
}

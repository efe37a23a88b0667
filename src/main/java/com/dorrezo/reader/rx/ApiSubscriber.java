package com.dorrezo.reader.rx;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.Logger;

import rx.Subscriber;

/**
 * Subscriber for ApiServiceManager calls. Results arrive in onNext; a RestError (a non-zero server
 * code or an unreadable reply) arrives in onRestError. Other failures are only logged.
 */
public class ApiSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof RestError) {
            onRestError((RestError) e);
        } else {
            Logger.getInstance().error("request failed: " + e);
        }
    }

    @Override
    public void onNext(T t) {
    }

    public void onRestError(RestError e) {
        Logger.getInstance().error(e.toString());
    }
}

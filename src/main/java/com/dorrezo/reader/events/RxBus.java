package com.dorrezo.reader.events;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's one event bus. Events are delivered synchronously on the posting thread to the
 * subscribers of the event's type.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * @param code      channel code; every caller uses 1, which is the only channel
     * @param eventType type of the events wanted
     * @return the posted events of {@code eventType}
     */
    public <T> Observable<T> toObservable(int code, Class<T> eventType) {
        return bus.ofType(eventType);
    }
}

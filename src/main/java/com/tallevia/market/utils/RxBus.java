package com.tallevia.market.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus between screens: post() delivers on the posting thread to the subscribers of take().
 */
public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> take(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}

/*
 * Process-wide publish/subscribe bus with static methods only. post pushes any object into one
 * shared subject, and register returns a Subscription whose action gets only events filtered for
 * the requested type, delivered on the Android main thread. Subscribers see only events posted
 * after they register, since the subject replays nothing.
 */
package uk.co.tellelio.kindlefire.rxbus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import unnamed.EventCastMapper;
import unnamed.EventTypeFilter;

public final class RxEventBus {

    /**
     * The serialized wrapper lets post be called from several threads without overlapping onNext
     * calls.
     */
    private static final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public static Boolean matchesType(Class type, Object event) {
        return isSameClass(type, event);
    }

    public static Object passThrough(Object event) {
        return identity(event);
    }

    private static Boolean isSameClass(Class type, Object event) {
        // Exact class match, so a subclass of type does not match and a null event throws
        // NullPointerException.
        return event.getClass().equals(type);
    }

    private static Object identity(Object event) {
        return event;
    }

    public static void post(Object o) {
        subject.onNext(o);
    }

    public static <T> Subscription register(Class<T> type, Action1<T> action) {
        return subject.filter(EventTypeFilter.forType(type)).map(EventCastMapper.create()).observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

}

package unnamed;

import rx.functions.Func1;

import uk.co.tellelio.kindlefire.rxbus.RxEventBus;

/**
 * The event bus's map step: passes each filtered event on, as the type its subscriber takes.
 */
public final class EventCastMapper implements Func1<Object, Object> {
    private EventCastMapper() {
    }

    /** Raw, so that the bus's chain takes the subscriber's event type. */
    @SuppressWarnings("rawtypes")
    public static Func1 create() {
        return new EventCastMapper();
    }

    @Override
    public Object call(Object event) {
        return RxEventBus.passThrough(event);
    }
}

package unnamed;

import rx.functions.Func1;

import uk.co.tellelio.kindlefire.rxbus.RxEventBus;

/**
 * The event bus's filter: lets through the events of one class.
 */
public final class EventTypeFilter implements Func1<Object, Boolean> {
    private final Class type;

    private EventTypeFilter(Class type) {
        this.type = type;
    }

    public static <T> Func1<Object, Boolean> forType(Class<T> type) {
        return new EventTypeFilter(type);
    }

    @Override
    public Boolean call(Object event) {
        return RxEventBus.matchesType(type, event);
    }
}

package com.altero.pugpig.util;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Sends Notification objects to a list of observers. The preferred notification mechanism.
 */
public class NotificationCenter {

    /**
     * The active dispatch table version.
     */
    private static int activeTableVersion;

    /**
     * The version of the cloned dispatch table.
     */
    private static int clonedTableVersion;

    /**
     * The dispatch table.
     */
    private static ArrayList<DispatchEntry> dispatchTable;

    /**
     * Class init.
     */
    static {

        dispatchTable = new ArrayList();
    }

    /**
     * Adds an entry to the receiver's dispatch table that includes an observer, a notification selector, notification name, and sender.
     *
     * @param observer The object to notify.
     * @param selector The name of a selector on the observer. The method identified by selector must have one and only one parameter, an instance of Notification.
     * @param name The name of the event to observe.
     * @param sender The object whose notifications are observed. If sender is null, the observer is notified when name is posted by any sender.
     */
    public static void addObserver(Object observer, String selector, String name, Object sender) {

        // Adding the same observer twice creates two entries, so it is called twice per post.
        Method method = Dispatch.method(observer.getClass(), selector, Notification.class, true);
        cloneTableIfIterating();

        DispatchEntry dispatchEntry = new DispatchEntry(observer, method, name, sender);
        dispatchTable.add(dispatchEntry);
    }

    /**
     * Posts a given notification to the receiver.
     *
     * @param name The name of the notification.
     * @param object An object to be sent to observers with the notification.
     */
    public static void postNotification(String name, Object object) {

        postNotification(name, object, null);
    }

    /**
     * Posts a given notification to the receiver.
     *
     * @param name The name of the notification.
     * @param object An object to be sent to observers with the notification.
     * @param userInfo Information about the notification.
     */
    public static void postNotification(String name, Object object, Dictionary userInfo) {

        Notification notification = new Notification(name, object, userInfo);
        try {
            // The counter is the number of posts in progress, including posts made from inside
            // observers. While it is non-zero, adding or removing an observer swaps in a copy of
            // the table, so this loop keeps walking the list it started with.
            activeTableVersion++;
            // Observers added during a post are not called by that post. Observers removed during
            // it may still be called.
            for (DispatchEntry entry : dispatchTable) {
                if (entry.matches(notification)) {
                    entry.invoke(notification);
                }
            }
        } finally {
            // Whenever a post ends the cloned marker resets, so a change during a later post at
            // any depth clones again.
            activeTableVersion--;
            clonedTableVersion = 0;
        }
    }

    /**
     * Removes all entries from the dispatch table specifying a given observer from the dispatch table.
     *
     * @param observer An object to remove from the dispatch table.
     * @param name The name of a notification to remove. If null, messages that match observer and sender are removed.
     * @param sender An object notifications must originate from to be removed. null matches all senders.
     */
    public static void removeObserver(Object observer, String name, Object sender) {

        cloneTableIfIterating();
        // Walks backwards so that removing index i does not shift entries still to be visited.
        // Every matching entry is removed, not only the first.
        for (int i = dispatchTable.size(); --i >= 0;) {
            DispatchEntry entry = dispatchTable.get(i);
            if (entry.matches(observer, name, sender)) {
                dispatchTable.remove(i);
            }
        }
    }

    /**
     * Clones the table if iterating.
     */
    private static void cloneTableIfIterating() {

        // Clones at most once per nesting depth. Once clonedTableVersion equals
        // activeTableVersion, later changes at that depth edit the copy directly.
        if (activeTableVersion != clonedTableVersion) {
            dispatchTable = (ArrayList)dispatchTable.clone();
            clonedTableVersion = activeTableVersion;
        }
    }

    /**
     * An entry in the dispatch table.
     */
    static class DispatchEntry {

        private Object observer;
        private Method method;
        private String name;
        private Object sender;

        /**
         * DispatchEntry init.
         *
         * @param observer The object to notify.
         * @param method The method on the observer to invoke.
         * @param name The name of the event to observe, or null for any event.
         * @param sender The object whose notifications are observed, or null for any sender.
         */
        private DispatchEntry(Object observer, Method method, String name, Object sender) {

            this.observer = observer;
            this.method = method;
            this.name = name;
            this.sender = sender;
        }

        /**
         * Invokes the observer's method, passing the notification if the method takes a parameter.
         *
         * @param notification A notification object.
         */
        private void invoke(Notification notification) {

            // A method with no parameters is called without the notification.
            if (method.getParameterTypes().length == 0) {
                Dispatch.invokeMethod(method, observer);

            } else {
                Dispatch.invokeMethod(method, observer, notification);
            }
        }

        /**
         * Returns a value indicating whether this entry should receive the notification.
         *
         * @param notification A notification object.
         * @return true if the notification's name and object match this entry.
         */
        private boolean matches(Notification notification) {

            // Senders are compared by identity and names by equals. A null name or sender in the
            // entry matches anything.
            return (name == null || name.equals(notification.name())) && (sender == null || sender == notification.object());
        }

        /**
         * Returns a value indicating whether this entry matches the given observer, name and sender.
         *
         * @param anyObject An observer.
         * @param name A notification name, or null for any name.
         * @param anyReceiver A sender, or null for any sender.
         * @return true if this entry matches.
         */
        private boolean matches(Object anyObject, String name, Object anyReceiver) {

            // The observer must be the same instance. A null name or sender in the request matches
            // any entry value.
            return observer == anyObject && (name == null || name.equals(this.name)) && (anyReceiver == null || anyReceiver == sender);
        }
    }
}

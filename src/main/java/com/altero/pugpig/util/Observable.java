package com.altero.pugpig.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Observable interface.
 */
public interface Observable {

    /**
     * Key that refers to the new value in the change dictionary.
     */
    final static String ChangeNewKey = "new";

    /**
     * Key that refers to a Boolean value indicating whether notification is prior to the change.
     */
    final static String ChangeNotificationIsPriorKey = "notificationIsPrior";

    /**
     * Key that refers to the old value in the change dictionary.
     */
    final static String ChangeOldKey = "old";

    /**
     * Includes the new value in the change dictionary.
     */
    final static int OptionNew = 0x01;

    /**
     * Includes the old value in the change dictionary.
     */
    final static int OptionOld = 0x02;

    /**
     * Option flag for an initial notification.
     */
    final static int OptionInitial = 0x04;

    /**
     * Specifies whether a notification should be sent to the observer before a change,
     * in addition to the usual notification sent after the change.
     */
    final static int OptionPrior = 0x08;

    /**
     * Registers an observer that will be notified of changes to a given key path relative to the receiver.
     *
     * @param observer The object to register for KVO notifications. The observer must implement an action selector with the following signature:
     * observeValueForKeyPath( String keyPath, Object object, Dictionary change, Object context).
     * @param keyPath The key path to the value of a key-value pair, relative to the object receiving this message.
     * @param options A combination of the Option values that specifies what is included in observer notifications.
     * Pass 0 to receive only the default information.
     * @param context Arbitrary data that is passed to observer in observeValueForKeyPath(..).
     */
    void addObserver(Object observer, String keyPath, int options, Object context);

    /**
     * Notifies observers after a given key-value observing compliant change to the value of a given key.
     *
     * @param key The key path for the value that changed.
     */
    void didChangeValueForKey(String key);

    /**
     * Stops the object specified by observer from receiving change notifications for the property specified by keyPath.
     *
     * @param observer The observer for which notifications should be terminated.
     * @param keyPath The key path, relative to the object receiving this message, to the value for which observer
     * should be removed as an observer.
     */
    void removeObserver(Object observer, String keyPath);

    /**
     * Notifies observers before a given key-value observing compliant change to the value of a given key.
     *
     * @param key The key path for the value that changed.
     */
    void willChangeValueForKey(String key);

    /**
     * A class to handle observations on an object.
     */
    public static class ObservationManager {

        private Object object;
        /**
         * One KeyDetails per observed key. It is created on the first addObserver for that key and
         * is never removed.
         */
        private HashMap<String, KeyDetails> keys;

        /**
         * ObservationManager init.
         *
         * @param object The observed object.
         */
        public ObservationManager(Object object) {

            keys = new HashMap<String, KeyDetails>();
            this.object = object;
        }

        /**
         * Registers an observer that will be notified of changes to a given key path relative to the receiver.
         *
         * @param observer The object to register for KVO notifications. The observer must implement an action selector with the following signature:
         * observeValueForKeyPath( String keyPath, Object ofObject, Dictionary change, Object context).
         * @param keyPath The key path to an object for which observer is to receive notifications, relative to the object receiving this message.
         * @param options A combination of the Option values that specifies what is included in observer notifications.
         * Pass 0 to receive only the default information.
         * @param context Arbitrary data that is passed to observer in observeValueForKeyPath(..).
         */
        public void addObserver(Object observer, String keyPath, int options, Object context) {

            if (!keys.containsKey(keyPath)) {
                keys.put(keyPath, new KeyDetails(object, keyPath));
            }
            keys.get(keyPath).addObserver(new Observer(observer, options, context));
        }

        /**
         * Notifies observers after a given key-value observing compliant change to the value of a given key.
         *
         * @param key The key path for the value that changed.
         */
        public void didChangeValueForKey(String key) {

            if (keys.containsKey(key)) {
                // Changes to keys that were never observed are ignored, and no getter is called.
                keys.get(key).didChangeValue(key, object);
            }
        }

        /**
         * Stops the object specified by observer from receiving change notifications for the property specified by the key, on this object.
         *
         * @param observer The observer for which notifications should be terminated.
         * @param key The key property for which observer should be removed as an observer.
         */
        public void removeObserver(Object observer, String key) {

            // The key is not checked here. It must have had an observer added, or keys.get returns
            // null.
            keys.get(key).removeObserver(observer);
        }

        /**
         * Notifies observers before a given key-value observing compliant change to the value of a given key.
         *
         * @param key The key path for the value that changed.
         */
        public void willChangeValueForKey(String key) {

            if (keys.containsKey(key)) {
                keys.get(key).willChangeValue(key, object);
            }
        }

        /**
         * The observers registered for one key.
         */
        static class KeyDetails {

            /**
             * method is the key's getter. It is called only to fetch old or new values for
             * observers that asked for them.
             */
            private Method method;
            private ArrayList<Observer> preObservers;
            /**
             * Each list has its own copy-on-write counters. The active count is the nesting depth
             * of notifications in progress; when it differs from the cloned count,
             * cloneObserversIfIterating copies the list before a change.
             */
            private int activePreObserversVersion;
            private int clonedPreObserversVersion;
            private ArrayList<Observer> postObservers;
            private int activePostObserversVersion;
            private int clonedPostObserversVersion;
            private boolean needOldValue;
            private boolean needNewValue;
            private Object oldValue;

            /**
             * A KeyDetails init.
             *
             * @param object The observed object.
             * @param keyPath The key whose getter reads the value.
             */
            private KeyDetails(Object object, String keyPath) {

                preObservers = new ArrayList<Observer>();
                postObservers = new ArrayList<Observer>();
                needOldValue = false;
                needNewValue = false;
                method = Dispatch.method(object.getClass(), keyPath, null, false);
            }

            /**
             * Adds an observer for this key.
             *
             * @param observer An observer to add.
             */
            private void addObserver(Observer observer) {

                cloneObserversIfIterating();
                // Only observers that asked for OptionPrior get the before-change call. Every
                // observer gets the after-change call.
                if ((observer.options & OptionPrior) != 0) {
                    preObservers.add(observer);
                }
                // Inserted at the front, so after-change calls run newest-first while
                // before-change calls run oldest-first.
                postObservers.add(0, observer);
                // The flags only grow here. removeObserver recomputes them from the observers that
                // are left.
                needOldValue |= (observer.options & OptionOld) != 0;
                needNewValue |= (observer.options & OptionNew) != 0;
            }

            /**
             * Clones the observer lists if iterating.
             */
            private void cloneObserversIfIterating() {

                if (activePreObserversVersion != clonedPreObserversVersion) {
                    preObservers = (ArrayList<Observer>)preObservers.clone();
                    clonedPreObserversVersion = activePreObserversVersion;
                }
                if (activePostObserversVersion != clonedPostObserversVersion) {
                    postObservers = (ArrayList<Observer>)postObservers.clone();
                    clonedPostObserversVersion = activePostObserversVersion;
                }
            }

            /**
             * Notifies observers after a given key-value observing compliant change to the value of a given key.
             *
             * @param key The key path for the value that changed.
             */
            private void didChangeValue(String key, Object object) {

                // The getter runs only if some observer asked for OptionNew.
                Object newValue = needNewValue ? getValue(object) : null;
                try {
                    this.activePostObserversVersion++;
                    for (Observer observer : postObservers) {
                        observer.report(key, object, false, oldValue, newValue);
                    }
                } finally {
                    this.activePostObserversVersion--;
                    this.clonedPostObserversVersion = 0;

                    // oldValue is held from willChangeValue until here, and it is cleared even if
                    // an observer throws.
                    this.oldValue = null;
                }
            }

            /**
             * Returns an object representing the specified property of the object.
             *
             * @param object An object.
             * @return The object representing the specified property of a given object.
             */
            private Object getValue(Object object) {

                return Dispatch.invokeMethod(method, object);
            }

            /**
             * Removes an observer for this key path relative to the object.
             *
             * @param observer An observer.
             */
            private void removeObserver(Object observer) {

                cloneObserversIfIterating();
                boolean anyNeedNewValue = false;
                boolean anyNeedOldValue = false;
                // Removes every registration of this observer from both lists, whatever its
                // options or context.
                for (int i = 0; i < postObservers.size();) {
                    Observer o = postObservers.get(i);
                    if (o.observer == observer) {
                        postObservers.remove(i);
                        // remove(Object) matches by equals. Observer does not override equals, so
                        // this removes this exact registration.
                        preObservers.remove(o);
                    } else {
                        anyNeedOldValue |= (o.options & OptionOld) != 0;
                        anyNeedNewValue |= (o.options & OptionNew) != 0;
                        i++;
                    }
                }
                // With no observers left both flags end false, so no getter calls are made.
                if (postObservers.size() == 0) {
                    anyNeedOldValue = anyNeedNewValue = false;
                }
                needOldValue = anyNeedOldValue;
                needNewValue = anyNeedNewValue;
            }

            /**
             * Notifies observers before a given key-value observing compliant change to the value of a given key.
             *
             * @param key The key path for the value that changed.
             */
            private void willChangeValue(String key, Object object) {

                // The old value is read before the change, and only when some observer asked for
                // OptionOld.
                oldValue = needOldValue ? getValue(object) : null;
                try {
                    this.activePreObserversVersion++;
                    for (Observer observer : preObservers) {
                        observer.report(key, object, true, oldValue, null);
                    }
                } finally {
                    this.activePreObserversVersion--;
                    this.clonedPreObserversVersion = 0;
                }
            }
        }

        /**
         * An observer registered with a KeyDetails.
         */
        static class Observer {

            private static HashMap<Class, Method> cachedObserveMethods;

            private Object observer;
            private Method method;
            private int options;
            private Object context;

            /**
             * Class init.
             */
            static {

                cachedObserveMethods = new HashMap<Class, Method>();
            }

            /**
             * Observer init.
             *
             * @param observer The object to register for KVO notifications.
             * @param options A combination of the Option values that specifies what is included
             * in observer notifications. Pass 0 to receive only the default information.
             * @param context Arbitrary data that is passed to observer in observeValueForKeyPath(..).
             */
            private Observer(Object observer, int options, Object context) {

                this.observer = observer;
                this.options = options;
                this.context = context;

                try {
                    Class c = observer.getClass();
                    // The observe method is looked up once per observer class and then cached.
                    method = cachedObserveMethods.get(c);
                    if (method == null) {
                        // getMethod finds only public methods with exactly these parameter types.
                        method = c.getMethod("observeValueForKeyPath", new Class[]{String.class, Object.class, Dictionary.class, Object.class});
                        // Observers may be non-public (inner) classes of other packages.
                        method.setAccessible(true);
                        cachedObserveMethods.put(c, method);
                    }
                } catch (NoSuchMethodException nsm) {
                    // A missing method fails at registration, as an Error, rather than when a
                    // change is reported.
                    throw new NoSuchMethodError(nsm.getMessage());
                }
            }

            /**
             * Reports the key change.
             *
             * @param keyPath The key path, relative to object, to the value that has changed.
             * @param object The source object of the key path keyPath.
             * @param isPrior true if prior, otherwise false for post.
             * @param oldValue The old value.
             * @param newValue The new value.
             */
            private void report(String keyPath, Object object, boolean isPrior, Object oldValue, Object newValue) {

                Dictionary change = null;
                // With options 0, after-change calls pass a null change dictionary. Before-change
                // calls always get one.
                if (isPrior || options != 0) {
                    change = new Dictionary();
                    if ((options & OptionOld) != 0) {
                        change.setObject(oldValue, ChangeOldKey);
                    }
                    // The new value is never in a before-change dictionary. Example: options
                    // OptionOld | OptionPrior (0x0A) give {old, notificationIsPrior: true} before
                    // the change and {old} after it.
                    if (!isPrior && (options & OptionNew) != 0) {
                        change.setObject(newValue, ChangeNewKey);
                    }
                    if (isPrior) {
                        change.setBool(true, ChangeNotificationIsPriorKey);
                    }
                }
                Dispatch.invokeMethod(method, observer, keyPath, object, change, context);
            }
        }
    }
}

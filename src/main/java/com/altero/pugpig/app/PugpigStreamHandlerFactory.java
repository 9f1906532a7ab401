/*
 * Builds URL stream handlers from a static map of protocol names to handler classes. Registering,
 * unregistering and looking up all lowercase the name and lock the shared map, so "PUGPIG" and
 * "pugpig" find the same entry and calls from different threads do not interleave. The JDK asks
 * the single instance for each protocol; returning null sends it to its built-in handler.
 */
package com.altero.pugpig.app;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

/**
 * The process's URL handler factory: it answers the protocols registered with it (kgdoccache:,
 * pugpig:, mailto:) and leaves all others, http, https and file among them, to the JDK.
 */
public class PugpigStreamHandlerFactory implements URLStreamHandlerFactory {
    private static final PugpigStreamHandlerFactory instance = new PugpigStreamHandlerFactory();
    /**
     * Keys are lowercased protocol names; values are classes, and a new handler object is made
     * from one on each lookup.
     */
    private static final HashMap<String, Class<? extends URLStreamHandler>> handlers = new HashMap<String, Class<? extends URLStreamHandler>>();

    public static URLStreamHandlerFactory getInstance() { return instance; }

    public static void registerProtocolHandler(String protocol, Class<? extends URLStreamHandler> handlerClass) {
        synchronized (handlers) {
            handlers.put(protocol.toLowerCase(), handlerClass);
        }
    }

    public static void unregisterProtocolHandler(String protocol) {
        synchronized (handlers) {
            handlers.remove(protocol.toLowerCase());
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        Class<? extends URLStreamHandler> handlerClass;
        synchronized (handlers) {
            handlerClass = handlers.get(protocol.toLowerCase());
        }
        if (handlerClass == null)
            return null;
        // newInstance needs a public no-argument constructor; if construction fails, null sends
        // the protocol back to the JDK rather than raising an error.
        try {
            return handlerClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}

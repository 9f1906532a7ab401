package com.altero.pugpig.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.IllegalFormatException;

public class Helper {
    /**
     * Logs a printf-style message under the tag "Pugpig".
     */
    public static void Log(String format, Object... args) {
        String message;
        try {
            message = args.length == 0 ? format : String.format(format, args);
        } catch (IllegalFormatException e) {
            message = format;
        }
        Log.d("Pugpig", message);
    }

    /**
     * Creates an instance with the no-argument constructor, then calls its init() (which may be
     * protected or inherited) and returns what init() returns.
     */
    public static Object constructClass(Class clazz) {
        try {
            Object instance = clazz.newInstance();
            for (Class c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    Method init = c.getDeclaredMethod("init");
                    init.setAccessible(true);
                    return init.invoke(instance);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            return instance;
        } catch (Exception e) {
            Log("Cannot construct %s: %s", clazz.getName(), e);
            return null;
        }
    }
}

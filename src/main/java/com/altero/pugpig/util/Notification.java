/*
 * Carries a notification's name, its sending object and optional extra data as a Dictionary; all
 * three are fixed at construction and only read afterwards.
 */
package com.altero.pugpig.util;

/**
 * What NotificationCenter hands to its observers.
 */
public class Notification {
    private final String name;
    private final Object object;
    private final Dictionary userInfo;

    public Notification(String name, Object object, Dictionary userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String name() { return name; }

    public Object object() { return object; }

    public Dictionary userInfo() { return userInfo; }
}

/*
 * Static crash-reporting entry points and state key names. Every method body here is empty, so
 * calls record nothing.
 */
package uk.co.tellelio.kindlefire.util;

public class CrashLogger {

    /**
     * Keys
     */
    public static final String CURRENT_EDITION = "current_edition";
    public static final String LOGIN_TYPE = "login_type";
    public static final String CURRENT_PAGE = "current_page";

    /**
     * The private constructor keeps the class static-only.
     */
    private CrashLogger() {
    }

    public static void log(String message) {
    }

    public static void updateState(String key, String value) {
    }

    public static void updateState(String key, int value) {
    }

    public static void updateState(String key, boolean value) {
    }
}

package uk.co.tellelio.appstates.util;

/**
 * Helpers of the app-states module.
 */
public class Util {

    /**
     * The string this would reveal is not in the source (SecurePreferences passes ""), so the
     * argument is returned unchanged.
     */
    public static String stringXor(String value) {
        return value;
    }
}

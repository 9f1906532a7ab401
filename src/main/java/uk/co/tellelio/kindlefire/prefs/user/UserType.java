/*
 * Lists the kinds of user and maps a stored name back to its constant.
 */
package uk.co.tellelio.kindlefire.prefs.user;

/**
 * Possible user types
 */
public enum UserType {
    DIGITAL, PRINT, AMAZON, GOOGLE_PLAY, UNKNOWN;

    /**
     * Matches exact, case-sensitive names. Null, "digital" or any other text returns UNKNOWN.
     */
    public static UserType fromString(String value) {

        if (UserType.DIGITAL.name()
                .equals(value)) {
            return UserType.DIGITAL;
        }

        if (UserType.PRINT.name()
                .equals(value)) {
            return UserType.PRINT;
        }

        if (UserType.AMAZON.name()
                .equals(value)) {
            return UserType.AMAZON;
        }

        if (UserType.GOOGLE_PLAY.name()
                .equals(value)) {
            return UserType.GOOGLE_PLAY;
        }

        return UserType.UNKNOWN;
    }
}

/*
 * Holds a user's identifier, secret, type, pid, subscription type and tCode, and maps them to and
 * from SecurePreferences. readFromPreference fills any missing key with the unknown-user default,
 * and writeToPreference writes the same keys back. UserDataBuilder requires identifier, secret and
 * type. Pid, subscription type and tCode start at the unknown-user defaults until their setters
 * are called.
 */
package uk.co.tellelio.kindlefire.prefs.user;

import uk.co.tellelio.kindlefire.util.SecurePreferences;

/**
 * Store all the relevant user data to be used inside the app
 *
 */
public class UserData {

    /**
     * All fields are final, so an instance does not change after construction.
     */
    private final String identifier;
    private final String secret;
    private final UserType type;
    private final String pid;
    private final String subscriptionType;
    private final String tCode;

    protected UserData(String identifier, String secret, UserType type, String pid, String subscriptionType, String tCode) {
        this.identifier = identifier;
        this.secret = secret;
        this.type = type;
        this.pid = pid;
        this.subscriptionType = subscriptionType;
        this.tCode = tCode;
    }

    /**
     * Read the values from the given preferences
     *
     * @param prefs the preferences where to find the values
     * @return new UserData instance
     */
    public static UserData readFromPreference(SecurePreferences prefs) {
        // Each missing key falls back to its unknown-user default. An empty store therefore yields
        // identifier "unknown", type UNKNOWN and empty tCode.
        String identifier = prefs.getString("user.identifier", UnknownUserData.UNKNOWN_USER_IDENTIFIER);
        String secret = prefs.getString("user.secret", UnknownUserData.UNKNOWN_USER_SECRET);
        String type = prefs.getString("user.type", UserType.UNKNOWN.toString());
        String pid = prefs.getString("user.pid", UnknownUserData.UNKNOWN_USER_PID);
        String subscriptionType = prefs.getString("user.subscription.type", UnknownUserData.UNKNOWN_USER_SUBSCRIPTION_TYPE);
        String tCode = prefs.getString("user.tCode",
                UnknownUserData.UNKNOWN_USER_TCODE);
        // Any stored name other than DIGITAL, PRINT, AMAZON or GOOGLE_PLAY becomes UNKNOWN.
        UserType userType = UserType.fromString(type);
        return new UserData(identifier, secret, userType, pid, subscriptionType, tCode);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPid() {
        return pid;
    }

    public String getSecret() {
        return secret;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public String getTCode() {return tCode;}

    public UserType getType() {
        return type;
    }

    public boolean isDigital() {
        return type == UserType.DIGITAL;
    }

    public boolean isPrint() {
        return type == UserType.PRINT;
    }

    /**
     * True for either store type, GOOGLE_PLAY or AMAZON.
     */
    public boolean isStore() {
        return type == UserType.GOOGLE_PLAY || type == UserType.AMAZON;
    }

    /**
     * Decided by the identifier alone. A DIGITAL user whose identifier is "unknown" still counts
     * as unknown.
     */
    public boolean isUnknown() {
        return getIdentifier().equals(UnknownUserData.UNKNOWN_USER_IDENTIFIER);
    }

    /**
     * Store all the user data fields into the given preferences
     */
    public void writeToPreference(SecurePreferences prefs) {
        // Keys match those read in readFromPreference, so writing then reading restores every
        // field. The type is stored as its enum name, which fromString maps back.
        prefs.put("user.identifier", identifier);
        prefs.put("user.secret", secret);
        prefs.put("user.type", type.toString());
        prefs.put("user.pid", pid);
        prefs.put("user.subscription.type", subscriptionType);
        prefs.put("user.tCode", tCode);
    }

    /**
     * Builder for UserData instances
     */
    public static class UserDataBuilder {
        /**
         * Required values, fixed when the builder is created.
         */
        protected final String identifier;
        protected final String secret;
        protected final UserType type;
        /**
         * Optional values keep these unknown-user defaults unless a setter replaces them.
         */
        protected String pid = UnknownUserData.UNKNOWN_USER_PID;
        protected String subscriptionType = UnknownUserData.UNKNOWN_USER_SUBSCRIPTION_TYPE;
        protected String tCode = UnknownUserData.UNKNOWN_USER_TCODE;

        public UserDataBuilder(String identifier, String secret, UserType type) {
            this.identifier = identifier;
            this.secret = secret;
            this.type = type;
        }

        /**
         * Copies every field except tCode, which keeps its empty default unless tCode() is called.
         */
        public UserDataBuilder(UserData userData) {
            this.identifier = userData.getIdentifier();
            this.secret = userData.getSecret();
            this.type = userData.getType();
            this.pid = userData.getPid();
            this.subscriptionType = userData.getSubscriptionType();
        }

        public UserData build() {
            return new UserData(identifier, secret, type, pid, subscriptionType, tCode);
        }

        /**
         * Setters return the builder for chaining, e.g. new UserDataBuilder(id, secret,
         * UserType.DIGITAL).pid(p).build().
         */
        public UserDataBuilder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public UserDataBuilder subscriptionType(String subscriptionType) {
            this.subscriptionType = subscriptionType;
            return this;
        }

        public UserDataBuilder tCode(String tCode) {
            this.tCode = tCode;
            return this;
        }
    }
}

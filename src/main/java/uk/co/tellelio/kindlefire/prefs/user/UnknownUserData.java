/*
 * UserData subtype for a user with no known account. Its constructor is private, so instances come
 * from the builder. The builder starts with identifier and secret "unknown", type UNKNOWN, pid
 * "unknown", and empty tCode and subscription type. Callers can change the type or pass a pid at
 * build time.
 */
package uk.co.tellelio.kindlefire.prefs.user;

/**
 * Use this data to identify unknown user data
 *
 */
public class UnknownUserData extends UserData {

    public static final String UNKNOWN_USER_IDENTIFIER       = "unknown";
    public static final String UNKNOWN_USER_SECRET           = "unknown";
    public static final String UNKNOWN_USER_TCODE            = "";
    public static final String UNKNOWN_USER_PID              = "unknown";
    public static final String UNKNOWN_USER_SUBSCRIPTION_TYPE = "";


    private UnknownUserData(String identifier, String secret, UserType type, String pid,
            String subscriptionType, String tCode) {
        super(identifier, secret, type, pid, subscriptionType, tCode);
    }

    public static UnknownUserDataBuilder getBuilder(){
        return new UnknownUserDataBuilder();
    }

    public static class UnknownUserDataBuilder extends UserDataBuilder {
        /**
         * Separate from the parent's final type; only this field reaches build().
         */
        private UserType userType = UserType.UNKNOWN;
        private String pid = UNKNOWN_USER_PID;

        public UnknownUserDataBuilder() {
            super(UNKNOWN_USER_IDENTIFIER, UNKNOWN_USER_SECRET, UserType.UNKNOWN);
        }

        /**
         * Changes the type given to the built instance.
         */
        public UnknownUserDataBuilder userType(UserType newUserType) {
            this.userType = newUserType;
            return this;
        }

        @Override
        public UnknownUserData build() {
            return new UnknownUserData(identifier, secret, userType, pid, subscriptionType, tCode);
        }

        /**
         * Uses the given pid in place of the "unknown" default.
         */
        public UnknownUserData build(String pid) {
            return new UnknownUserData(identifier, secret, userType, pid, subscriptionType, tCode);
        }
    }
}

/*
 * Lists the app's lifecycle states, from install or upgrade through trial, subscription and
 * metered modes, each with a fixed integer index used for storage; fromIndex turns a stored index
 * back into its state.
 */
package uk.co.tellelio.appstates;

public enum States {
    UNKNOWN(-1),                          // 00

    // Fresh install/upgrade states
    FRESH_INSTALL(0),                     // 01
    UPGRADE(1),                           // 02

    // Normal trial flow states
    TRIAL(2),                             // 03
    TRIAL_EXTENDED(3),                    // 04
    TRIAL_ENDED(4),                       // 05

    // Active subscription state
    VALID_SUBSCRIPTION(5),                // 06

    // Ended subscription state
    EXPIRED_SUBSCRIPTION(6),              // 07

    // Metered modes
    METERED_MODE(7),                      // 08

    // Other states
    TRIAL_EXTENDED_ENDED(8),              // 09

    METERED_MODE_FROM_TRIAL_ENDED(9),     // 10
    METERED_MODE_FROM_EXTENDED_TRIAL_ENDED(10),    // 11

    METERED_MODE_FROM_SUBSCRIPTION_ENDED(11);   // 12

    private final int index;

    private States(int index) {
        this.index = index;
    }

    /**
     * Scans every constant in turn; an index outside -1 to 11, such as 12, yields UNKNOWN instead
     * of throwing.
     */
    public static States fromIndex(int index) {
        for (States s : States.values()) {
            if (s.getIndex() == index) {
                return s;
            }
        }
        return UNKNOWN;
    }

    public int getIndex() {
        return this.index;
    }
}

/*
 * Keeps the app's current and previous state in a process-wide singleton and persists both as
 * integer indices in an encrypted preferences file named states_data, with its keys encrypted too.
 * initialize must be called once, before any getInstance call; it builds the instance and loads
 * the saved states. setState moves the current state into previousState and writes both.
 */
package uk.co.tellelio.appstates;

import android.content.Context;

public class StatesManager {
    private static final String STATE_KEY = "state_key";
    private static final String PREVIOUS_STATE_KEY = "previous_state_key";
    private static StatesManager instance;
    private States state = States.UNKNOWN;
    private States previousState = States.UNKNOWN;
    private SecurePreferences preferences;

    private StatesManager(Context context) {
        preferences = new SecurePreferences(context, "states_data", true);
    }

    private void loadStates() {
        // A missing entry returns UNKNOWN's index -1, which fromIndex maps back to UNKNOWN.
        state = States.fromIndex(preferences.getInt(STATE_KEY, States.UNKNOWN.getIndex()));
        previousState = States.fromIndex(preferences.getInt(PREVIOUS_STATE_KEY, States.UNKNOWN.getIndex()));
    }

    private void saveStates() {
        // The int indices box to Integer and select the put(String, Integer) overload; they are
        // never null, so neither entry is removed.
        preferences.put(STATE_KEY, state.getIndex());
        preferences.put(PREVIOUS_STATE_KEY, previousState.getIndex());
    }

    /**
     * Retrieve StatesManager singleton instance
     *
     * @return StatesManager
     */
    public static StatesManager getInstance() {
        if (instance == null)
            throw new RuntimeException("StatesManager has to be initialized");

        return instance;
    }

    public static void initialize(Context context) {
        // A second call throws instead of building another instance.
        if (instance != null)
            throw new RuntimeException("StatesManager already initialized");

        instance = new StatesManager(context);
        instance.loadStates();
    }

    public States getPreviousState() {
        return previousState;
    }

    public States getState() {
        return state;
    }

    public boolean isFreshInstall() {
        return state == States.FRESH_INSTALL;
    }

    public boolean isSubscriptionExpired() {
        return state == States.EXPIRED_SUBSCRIPTION;
    }

    public boolean isSubscriptionValid() {
        return state == States.VALID_SUBSCRIPTION;
    }

    public boolean isUnknown() {
        return state == States.UNKNOWN;
    }

    public boolean isUpgrade() {
        return state == States.UPGRADE;
    }

    public void setState(States state) {
        // Setting the same state twice makes previousState equal to state, e.g. TRIAL then TRIAL
        // leaves both TRIAL.
        previousState = this.state;
        this.state = state;
        saveStates();
    }
}

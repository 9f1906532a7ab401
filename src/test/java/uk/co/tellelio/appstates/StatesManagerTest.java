/*
 * Makes sure the StatesManager singleton is initialised, sets two states in turn, and checks the
 * previous state. It then checks that both values can be read back through SecurePreferences on
 * "states_data", and that plain preferences of that name do not hold the key.
 */
package uk.co.tellelio.appstates;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StatesManagerTest {

    @Test
    public void stateChangesAreKeptEncryptedWithThePreviousState() {
        Context context = RuntimeEnvironment.getApplication();
        // getInstance throws before initialize has run. Catching that lets the test initialise
        // once, whether or not the process already has an instance.
        try {
            StatesManager.getInstance();
        } catch (RuntimeException notInitialised) {
            StatesManager.initialize(context);
        }
        StatesManager states = StatesManager.getInstance();

        states.setState(States.FRESH_INSTALL);
        states.setState(States.UPGRADE);

        assertEquals(States.FRESH_INSTALL, states.getPreviousState());
        SecurePreferences stored = new SecurePreferences(context, "states_data", true);
        // The -99 default makes a missing key fail the assertion instead of matching a real state
        // index.
        assertEquals(States.UPGRADE.getIndex(), stored.getInt("state_key", -99));
        assertEquals(States.FRESH_INSTALL.getIndex(), stored.getInt("previous_state_key", -99));
        // The plain SharedPreferences of the same name must not contain "state_key", so the value
        // is not stored under that key name.
        assertFalse(context.getSharedPreferences("states_data", Context.MODE_PRIVATE).contains("state_key"));
    }
}

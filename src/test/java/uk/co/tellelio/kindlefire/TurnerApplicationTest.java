/*
 * Checks two start-up behaviours of the application under Robolectric: a remote config refresh,
 * and the app state that a new process works out from stored preferences. The refresh test seeds
 * one server value, subscribes to the refresh and waits for the result. The state test resets the
 * StatesManager and AppDataManager singletons through their static "instance" fields. Each call to
 * stateOfANewStart therefore rebuilds them from the preferences as stored at that moment, so the
 * two starts in one test can see different stored data.
 */
package uk.co.tellelio.kindlefire;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import uk.co.tellelio.appstates.States;
import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.services.ConfigurationData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 5: the remote config refresh, and the app state of a fresh install or an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class TurnerApplicationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRefreshHandsOnTheRemoteConfigWithTheServersValues() {
        // Only this key is in the seeded map, so the core app id asserted below does not come from
        // it.
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("benefitsScreenNumberOfArticles", "9"));
        // A one-element array lets the lambda store the result, because a lambda can only capture
        // effectively final locals.
        ConfigurationData[] refreshed = new ConfigurationData[1];

        TurnerApplication.getInstance().cloudServices.refreshConfigFromCloud().subscribe(config -> refreshed[0] = config);
        // The refresh completes asynchronously, so the assertions wait until the subscriber has
        // stored a config.
        AppTestSupport.waitFor(() -> refreshed[0] != null);

        // assertSame requires the very instance that remoteConfig() returns, not an equal copy.
        assertSame(TurnerApplication.remoteConfig(), refreshed[0]);
        assertEquals(9, refreshed[0].getBenefitsScreenNumberOfArticles());
        assertEquals("newsstand-android", refreshed[0].getCoreAppId());
    }

    /** Drops the process's app state, as a new process after an install finds it. */
    private static States stateOfANewStart(Context context) throws Exception {
        // Nulling both cached instances makes the next getInstance build new ones; without it the
        // first start's state would be returned again.
        for (Class<?> singleton : new Class<?>[] { StatesManager.class, AppDataManager.class }) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StatesManager.initialize(context);
        AppDataManager.getInstance();
        return StatesManager.getInstance().getState();
    }

    @Test
    public void aFreshInstallAndAnUpgradeAreToldApart() throws Exception {
        assertEquals(States.FRESH_INSTALL, stateOfANewStart(context));

        // Clears whatever the first start wrote to "states_data", so the second start sees only
        // the version entry added next.
        context.getSharedPreferences("states_data", Context.MODE_PRIVATE).edit().clear().commit();
        // An earlier version of the app left its version in its own preferences.
        context.getSharedPreferences("baobab", Context.MODE_PRIVATE).edit().putInt("app.version", 1).commit();
        // The stored "app.version" of 1 is the only difference from the first start, and it yields
        // UPGRADE.
        assertEquals(States.UPGRADE, stateOfANewStart(context));
    }
}

package uk.co.tellelio.kindlefire.appversions;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.tellelio.appstates.States;
import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.TurnerApplication;

import static org.junit.Assert.assertEquals;

/** The first start of the app on a device where the former app left its preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LegacyInstallUpgradeTest.UpgradedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyInstallUpgradeTest {
    /** The app, started where the former app's "baobab" preferences hold its version. */
    public static class UpgradedApplication extends TurnerApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("baobab", Context.MODE_PRIVATE).edit().putInt("app.version", 12000).commit();
            super.onCreate();
        }
    }

    @Test
    public void aFormerInstallMakesTheAppStateUpgrade() {
        assertEquals(States.UPGRADE, StatesManager.getInstance().getState());
    }
}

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
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserType;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** The first start of the app on a device where the former app left its preferences and a reader's credentials. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LegacyInstallUpgradeTest.UpgradedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyInstallUpgradeTest {
    /**
     * The app, started where the former app's "baobab" preferences hold its version and its "credential" preferences
     * a print and a digital identifier.
     */
    public static class UpgradedApplication extends TurnerApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("baobab", Context.MODE_PRIVATE).edit().putInt("app.version", 12000).commit();
            getSharedPreferences("credential", Context.MODE_PRIVATE).edit().putString("PRINT.identifier", "print-reader")
                    .putString("DIGITAL.identifier", "digital-reader").commit();
            super.onCreate();
        }
    }

    @Test
    public void aFormerInstallMakesTheAppStateUpgrade() {
        assertEquals(States.UPGRADE, StatesManager.getInstance().getState());
    }

    @Test
    public void aReaderWhoSignsOutAfterTheUpgradeStaysSignedOutOnTheNextStart() throws Exception {
        assertEquals(UserType.PRINT, UserDataManager.getInstance().getUserData().getType());
        UserDataManager.getInstance().clearUserData();

        // The next start builds the manager again from what is stored.
        Field instance = UserDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(UserType.UNKNOWN, UserDataManager.getInstance().getUserData().getType());
    }
}

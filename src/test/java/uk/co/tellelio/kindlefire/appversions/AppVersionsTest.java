/*
 * Exercises the application's upgrade handling by calling its start entry points directly. setUp
 * starts the app screen support and builds SettingsActivity once, so the app's start has already
 * run. Each test then sets the installed package's versionCode through Robolectric's package
 * manager shadow before it calls the start-mode callbacks or the version-specific startup
 * behaviour. It then checks the flags and preferences those calls change.
 */
package uk.co.tellelio.kindlefire.appversions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.prefs.AppScreensTestSupport;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start after an upgrade: start-mode callbacks and the one-off task of a version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppVersionsTest {
    /**
     * The application under test, shared by installVersion and the tests.
     */
    private TurnerApplication app;

    @Before
    public void setUp() throws Exception {
        AppScreensTestSupport.start();
        app = TurnerApplication.getInstance();
        // The app's start (AppDelegate) once in the process.
        Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private void installVersion(int versionCode) {
        // getInternalMutablePackageInfo hands back the package manager's own PackageInfo, so
        // setting versionCode changes what the app later reads as its installed version.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
    }

    @Test
    public void aNewerVersionCodeStartsAsAnUpgradeAndAsksForFeedbackAgain() {
        // Feedback is first marked as interacted with, so the false asserted below shows that the
        // upgrade reset it.
        HideableComponentsDataManager.getInstance().setUserInteractedWithFeedback(true);
        installVersion(12123);

        AppDataManager.getInstance().triggerAppStartModeCallbacks(app);

        assertFalse(HideableComponentsDataManager.getInstance().hasUserInteractedWithFeedback());
        // An upgrade start also records a last update time above zero.
        assertTrue(AppDataManager.getInstance().getLastSavedUpdateTime() > 0);
    }

    @Test
    public void version12035SendsTheSignedInCredentialsToTheCoreApiOnce() {
        IdentityManagementHelper helper = IdentityManagementHelper.getInstance();
        boolean[] done = { false };
        // The callback sets done whatever its error argument holds, so the test only waits for the
        // login call to finish, not for it to succeed.
        helper.tcukLogin("reader@example.com", "letmein1", error -> done[0] = true);
        AppTestSupport.waitFor(() -> done[0]);
        // The user is then marked signed in with a DIGITAL user built from the same email and
        // password.
        helper.setLoggedIn(new UserData.UserDataBuilder("reader@example.com", "letmein1", UserType.DIGITAL).build());
        SharedPreferences prefs = app.getSharedPreferences("app_version_specifics", Context.MODE_PRIVATE);
        installVersion(12035);

        AppVersions.executeVersionSpecificBehaviourOnStartup(app);

        // Just after the startup call the flag is already true, so it is set before any background
        // work completes.
        assertTrue(prefs.getBoolean("send_credentials_key", false));
        // The default of true means a missing key keeps the wait going; only an explicit false,
        // written once the credentials are handled, ends it.
        AppTestSupport.waitFor(() -> !prefs.getBoolean("send_credentials_key", true));
    }
}

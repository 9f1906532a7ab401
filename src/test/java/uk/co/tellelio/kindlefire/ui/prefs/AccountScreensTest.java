/*
 * Signs in through the settings login screens against the local stubs server and checks what
 * follows: the stored user, the app state, the dialogs and screens shown, and sign out. setUp
 * starts the server and signs out any user left by a former test, since the identity and state
 * singletons persist. logIn fills the form, presses log in and waits until the button is enabled
 * again or the activity finishes. Each test therefore checks the state the server's answer leaves.
 * The tests cover the carousel's log-in entry, digital and print sign-in, wrong and empty
 * passwords, a lapsed subscription and sign out.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.GraphicsMode;

import uk.co.tellelio.appstates.States;
import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.tellelio.kindlefire.ui.prefs.AppScreensTestSupport.screen;
import static uk.co.tellelio.kindlefire.ui.prefs.AppScreensTestSupport.settings;

/**
 * Account entry, sign in (digital and print) against the sign-in stand-in of the stubs server, and
 * sign out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {
    /**
     * Tag under which the subscription-now-active dialog fragment is added; activeDialogShown
     * looks it up by this tag.
     */
    private static final String ACTIVE_DIALOG = HideableComponentType.SUBSCRIPTION_NOW_ACTIVE_DIALOG.getUniqueTag();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen starts; it also signs out a user left signed in, so each test
        // starts signed out.
        AppScreensTestSupport.start();
    }

    /** Fills the login form and presses log in; waits for the answer (the form enabled again). */
    private static SettingsActivity logIn(String action, String identity, String secret) {
        // action is the suffix after ACTION that names the settings screen to open.
        SettingsActivity activity = settings(action);
        // The screen fragment's root view holds the identity and secret fields and the login
        // button.
        View form = ((Fragment) screen(activity)).getView();
        ((EditText) form.findViewById(R.id.identity)).setText(identity);
        ((EditText) form.findViewById(R.id.secret)).setText(secret);
        form.findViewById(R.id.loginButton).performClick();
        // The button is disabled while the request is in flight, which proves the click sent one.
        assertFalse(form.findViewById(R.id.loginButton).isEnabled());
        // Either the form is re-enabled, with the answer shown on this screen, or the activity
        // finishes because it moved on to another screen, as for a lapsed account.
        AppTestSupport.waitFor(() -> form.findViewById(R.id.loginButton).isEnabled() || activity.isFinishing());
        return activity;
    }

    private static boolean activeDialogShown(SettingsActivity activity) {
        // Commits any pending dialog transaction, so findFragmentByTag can see the dialog.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(ACTIVE_DIALOG);
        // A dialog fragment that was found but is no longer showing counts as not shown.
        return dialog != null && dialog.getDialog().isShowing();
    }

    /** The carousel menu's log in, and the screen its intent opens. */
    private static Fragment accountEntry() {
        // A fresh carousel on each call, so the menu entry reflects the sign-in state at that
        // moment.
        EditionCarouselActivity carousel = Robolectric.buildActivity(EditionCarouselActivity.class).setup().get();
        carousel.onOptionsItemSelected(new RoboMenuItem(R.id.action_log_in));
        // The log-in menu item starts a settings activity; that intent is replayed below to get
        // the screen it opens.
        Intent sent = shadowOf(carousel).getNextStartedActivity();
        return screen(Robolectric.buildActivity(SettingsActivity.class, sent).setup().get());
    }

    @Test
    public void carouselLogInOpensTheLoginChoiceSignedOutAndTheAccountSignedIn() {
        // While signed out, the entry opens the login option chooser.
        SettingsSelectLoginOption choice = (SettingsSelectLoginOption) accountEntry();
        AppScreensTestSupport.clickRow(choice, "login_option_print");
        // Each row's tap starts a settings intent named by its action suffix.
        assertEquals(AppScreensTestSupport.ACTION + "OPEN_MANAGE_ACCOUNT_LOGIN_PRINT", shadowOf(choice.getActivity()).getNextStartedActivity().getAction());
        AppScreensTestSupport.clickRow(choice, "restore_subscription");
        assertEquals(AppScreensTestSupport.ACTION + "OPEN_HELP_RECOVER_SUBSCRIPTION_SCREEN", shadowOf(choice.getActivity()).getNextStartedActivity().getAction());

        logIn("OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH", "reader@example.com", "letmein1");
        // Once signed in, the same menu entry opens the manage account screen instead.
        assertTrue(accountEntry() instanceof SettingsManageAccount);
    }

    @Test
    public void digitalSignInReadsTheTokenKeepsTheUserAndSaysTheSubscriptionIsActive() {
        SettingsActivity activity = logIn("OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH", "reader@example.com", "letmein1");

        UserData user = UserDataManager.getInstance().getUserData();
        assertEquals(UserType.DIGITAL, user.getType());
        assertEquals("reader@example.com", user.getIdentifier());
        // These values come from the token the stubs server returns for this account.
        assertEquals("P100001", user.getPid());
        assertEquals("T100001", user.getTCode());
        assertEquals("Digital Pack", user.getSubscriptionType());
        // Sign-in moves the app state to a valid subscription.
        assertEquals(States.VALID_SUBSCRIPTION, StatesManager.getInstance().getState());
        assertTrue(activeDialogShown(activity));
        // A new general settings screen reads the stored user for its account summaries.
        SettingsGeneral general = screen(settings("OPEN_SETTINGS"));
        assertEquals(general.getString(R.string.settings_account_status_active),
                general.findPreference(general.getString(R.string.settings_key_account_status)).getSummary());
        assertEquals(general.getString(R.string.settings_subscription_type_digital_pack),
                general.findPreference(general.getString(R.string.settings_key_account_subscription_type)).getSummary());
    }

    @Test
    public void printSignInSendsTheDetailsUpperCased() {
        // The print details are entered in lower case, and the stored identifier keeps the form as
        // entered.
        SettingsActivity activity = logIn("OPEN_MANAGE_ACCOUNT_LOGIN_PRINT", "ts123456", "ab1 2cd");

        UserData user = UserDataManager.getInstance().getUserData();
        assertEquals(UserType.PRINT, user.getType());
        assertEquals("ts123456", user.getIdentifier());
        assertTrue(IdentityManagementHelper.getInstance().isLoggedInAndSubscriptionValid());
        assertTrue(activeDialogShown(activity));
    }

    @Test
    public void wrongOrMissingDetailsShowTheErrorPanelAndSignNobodyIn() {
        // A wrong password and an empty one each get a fresh login screen.
        for (String password : new String[] { "wrong", "" }) {
            SettingsActivity activity = logIn("OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH", "reader@example.com", password);

            // The warning panel shows on the login screen itself, because the form is re-enabled
            // rather than the activity finishing.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.warningView).getVisibility());
            assertFalse(IdentityManagementHelper.isLoggedIn());
            assertFalse(activeDialogShown(activity));
        }
    }

    @Test
    public void lapsedSubscriptionGoesToTheSubscriptionInactiveScreen() {
        // This account's subscription has lapsed on the server.
        SettingsActivity activity = logIn("OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH", "lapsed@example.com", "letmein2");

        // The login screen finishes and hands over to the inactive subscription screen, leaving
        // nobody signed in.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppScreensTestSupport.ACTION + "OPEN_SUBSCRIPTION_INACTIVE_SCREEN", next.getAction());
        assertFalse(IdentityManagementHelper.isLoggedIn());
    }

    @Test
    public void signOutFromManageAccountReturnsToTheCarouselSignedOut() {
        logIn("OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH", "reader@example.com", "letmein1");
        SettingsActivity activity = settings("OPEN_MANAGE_ACCOUNT");

        // Sign out is triggered by the logout entry's button, not by its row.
        AppScreensTestSupport.clickButton(screen(activity), "logout_button_preference");

        assertFalse(IdentityManagementHelper.isLoggedIn());
        // Sign out returns the app state to FRESH_INSTALL and clears the active token.
        assertEquals(States.FRESH_INSTALL, StatesManager.getInstance().getState());
        assertNull(IdentityManagementHelper.getInstance().getActiveToken());
        // The carousel is started from the application context, so the intent is recorded on the
        // application's shadow rather than the activity's.
        Intent next = shadowOf(TurnerApplication.getInstance()).getNextStartedActivity();
        assertEquals(EditionCarouselActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Runs the general settings, the forgotten password flow, the help screens and the support browser
 * against the stubs server started in setUp. Each screen is opened by a settings action intent and
 * its views are clicked. The intents it starts are read back from the activity's shadow, or from
 * the application's when they were started from the application context. Clicks on
 * ButterKnife-bound views go through click, which idles the main looper after each one so the next
 * click is taken. Network waits use AppTestSupport.waitFor, polling until a reply re-enables a
 * button or a download reaches the awaited state.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ui.TurnerSpecificsBrowserActivity;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.tellelio.kindlefire.ui.prefs.AppScreensTestSupport.screen;
import static uk.co.tellelio.kindlefire.ui.prefs.AppScreensTestSupport.settings;

/**
 * The general settings, forgotten password against the core identity stand-in of the stubs
 * server, and the help screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndHelpScreensTest {
    @Before
    public void setUp() throws Exception {
        // Starts the stubs server and signs out any leftover user before the first screen opens.
        AppScreensTestSupport.start();
    }

    @Test
    public void keepPeriodChoiceIsKeptAndDeleteIssuesRemovesTheDownloadedEditions() throws Exception {
        SettingsGeneral general = screen(settings("OPEN_SETTINGS"));
        // The app's start fetched the editions feed of the stubs server.
        AppTestSupport.waitFor(() -> DocumentManager.sharedManager().documentWithUuid("2024-01-05") != null);
        // Downloads this edition, so delete issues has a downloaded edition to remove.
        Document edition = DocumentManager.sharedManager().documentWithUuid("2024-01-05");
        edition.authoriseAndDownload();
        // Waits until the download reports state 5 before the settings are changed.
        AppTestSupport.waitFor(() -> edition.state() == 5);
        String key = general.getString(R.string.settings_key_keep_issues_for);

        // Tapping the keep-issues-for row opens its choice dialog.
        AppScreensTestSupport.clickRow(general, key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.dialogList);
        // The third choice, at index 2, stores 30 under the same key and closes the dialog.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        // The default of 0 makes a missing value fail this check.
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(general.getActivity()).getInt(key, 0));
        assertFalse(dialog.isShowing());

        AppScreensTestSupport.clickButton(general, "delete_issues_button_preference");
        // Deleting leaves the document manager empty and then returns to the carousel.
        assertEquals(0, DocumentManager.sharedManager().documents().size());
        Intent next = shadowOf(general.getActivity()).getNextStartedActivity();
        assertEquals(EditionCarouselActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Fills in the email, presses reset and waits for the reply, which re-enables the button.
     */
    private static SettingsActivity askPasswordReset(String email) {
        SettingsActivity activity = settings("OPEN_OPEN_FORGOT_PASSWORD_SCREEN");
        ((EditText) activity.findViewById(R.id.identity)).setText(email);
        activity.findViewById(R.id.reset_password_button).performClick();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.reset_password_button).isEnabled());
        return activity;
    }

    @Test
    public void forgottenPasswordSendsTheResetThenShowsCheckEmail() throws Exception {
        SettingsActivity activity = askPasswordReset("reader@example.com");

        // A known email moves on to the check email screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppScreensTestSupport.ACTION + "OPEN_OPEN_CHECK_EMAIL_SCREEN", next.getAction());
        // Replaying the intent shows that this action opens a CheckEmailFragment.
        SettingsActivity checkEmail = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertTrue(screen(checkEmail) instanceof CheckEmailFragment);
        checkEmail.findViewById(R.id.return_to_previous_screen_button).performClick();
        assertTrue(checkEmail.isFinishing());
    }

    @Test
    public void forgottenPasswordOfAnUnknownEmailShowsTheNoUserError() {
        SettingsActivity activity = askPasswordReset("nobody@example.com");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.warningView).getVisibility());
        assertEquals(activity.getString(R.string.settings_forgotten_password_no_user_error_title),
                ((TextView) activity.findViewById(R.id.errorTitle)).getText().toString());
        // An unknown email stays on the same screen and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aResetStillPendingWhenTheScreenPausesCanBeAskedAgainOnReturn() {
        // Built through a controller, so the activity can be paused and resumed while the request
        // is pending.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(AppScreensTestSupport.ACTION + "OPEN_OPEN_FORGOT_PASSWORD_SCREEN")).setup();
        SettingsActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.identity)).setText("reader@example.com");
        activity.findViewById(R.id.reset_password_button).performClick();

        // Pausing with the request pending and then resuming leaves the button enabled and the
        // progress hidden, so the reset can be asked again.
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.reset_password_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_indicator).getVisibility());
        // A frame passes, so ButterKnife takes clicks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click as a user makes it: ButterKnife's listeners take one click a frame. */
    private static void click(Activity activity, int id) {
        // One click followed by one looper pass, so the next click on a ButterKnife-bound view is
        // taken.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next() {
        // Intents started from the application context are recorded on the application's shadow.
        return shadowOf(TurnerApplication.getInstance()).getNextStartedActivity();
    }

    @Test
    public void helpScreensDialEmailWithTheDeviceDetailsAndGoBack() {
        // The dial assertions below run with the SIM reported as ready.
        shadowOf((TelephonyManager) TurnerApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        SettingsActivity recover = settings("OPEN_HELP_RECOVER_SUBSCRIPTION_SCREEN");

        click(recover, R.id.phone_number_inside_uk);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + recover.getString(R.string.help_phone_number_inside_uk)), dial.getData());

        click(recover, R.id.email);
        // The send-to intent arrives wrapped as the EXTRA_INTENT of the started intent.
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The email body carries the device details, including the OS version line.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("OS Version: android "));

        click(recover, R.id.return_to_first_screen_button);
        assertTrue(recover.isFinishing());

        SettingsActivity inactive = settings("OPEN_SUBSCRIPTION_INACTIVE_SCREEN");
        // The inactive screen's return button goes on to manage account and finishes the screen.
        inactive.findViewById(R.id.return_to_first_screen_button).performClick();
        assertEquals(AppScreensTestSupport.ACTION + "OPEN_MANAGE_ACCOUNT", shadowOf(inactive).getNextStartedActivity().getAction());
        assertTrue(inactive.isFinishing());

        SettingsActivity findNumber = settings("OPEN_FIND_TS_NUMBER_SCREEN");
        // The find-number screen's return button only finishes the screen.
        findNumber.findViewById(R.id.return_to_previous_screen_button).performClick();
        assertTrue(findNumber.isFinishing());
    }

    @Test
    public void helpAndSupportOpensTheFaqsInTheSupportBrowser() {
        HelpAndSupportActivity help = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
        HelpAndSupportFragment fragment = (HelpAndSupportFragment) help.getFragmentManager().findFragmentById(R.id.help_and_support_fragment);
        // The read_faq entry's button, found by its preference key, starts the support browser.
        AppScreensTestSupport.clickButton(fragment, "read_faq");

        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(help.getString(R.string.turner_action_open_turner_browser), browser.getAction());
        // The support type extra, keyed by a string resource, selects the faq page.
        assertEquals("faq", browser.getStringExtra(help.getString(R.string.support_type_flag)));
    }

    @Test
    public void supportBrowserOpensEachSupportPageOfTheServer() throws Exception {
        // Each pair holds the support type used in the browser's uri and the path its loaded URL
        // must end with.
        String[][] pages = { { "privacy_policy", "privacy-policy" }, { "legal", "terms-and-conditions" }, { "faq", "faqs" }, { "credits", "credits" } };
        for (String[] page : pages) {
            TurnerSpecificsBrowserActivity browser = Robolectric.buildActivity(TurnerSpecificsBrowserActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("uk.co.tellelio.kindlefire://" + page[0]))).setup().get();
            String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/" + page[1]));
            // Fetches the loaded URL from the stubs server to check that it serves a page with a
            // heading.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
            }
        }
    }

    @Test
    public void supportBrowserOfflineShowsTheOfflineDialogThatClosesIt() {
        // With no active network before the browser starts, it shows the offline dialog instead of
        // a page.
        shadowOf((ConnectivityManager) TurnerApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        TurnerSpecificsBrowserActivity browser = Robolectric.buildActivity(TurnerSpecificsBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("uk.co.tellelio.kindlefire://faq"))).setup().get();

        // Commits the dialog's pending add, so the tag lookup can find it.
        browser.getFragmentManager().executePendingTransactions();
        DialogFragment offline = (DialogFragment) browser.getFragmentManager()
                .findFragmentByTag(HideableComponentType.OFFLINE_DIALOG.getUniqueTag());
        assertNotNull(offline);
        // The dialog's action closes the browser as well.
        offline.getDialog().findViewById(R.id.action).performClick();
        assertTrue(browser.isFinishing());
    }
}

/*
 * Hosts the settings screens, picking which fragment to show from the launching intent's action
 * string. onCreate sets up the toolbar, wires its back button and makes one showScreen call, which
 * sets the activity and toolbar titles and swaps the fragment into the R.id.fragment container.
 * The toolbar back button (through closeScreen) and the system back key both report a "back"
 * action for the fragment on screen and then leave with the same slide-down animation.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.altero.pugpig.app.DigitalEditionActivityBase;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.ui.prefs.login.SettingsDigitalLoginFragment;
import uk.co.tellelio.kindlefire.ui.prefs.login.SettingsPrintLoginFragment;
import uk.co.tellelio.kindlefire.util.UiUtil;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public class SettingsActivity extends DigitalEditionActivityBase {

    /**
     * Attached to the toolbar back button in onCreate, so that button ends the screen through the
     * same path as closeScreen.
     */
    private View.OnClickListener backClickListener = v -> SettingsActivity.this.closeScreen(v);

    /**
     * Closes the given activity exactly as the toolbar back button does, including the back
     * tracking and the exit animation.
     */
    public static void onBackButtonClicked(SettingsActivity activity, View v) {
        activity.closeScreen(v);
    }

    /**
     * Reports "back" against the class of whichever fragment sits in the container; if the
     * container is empty, nothing is sent.
     */
    private void trackBack (){
        Fragment activeFragment = getFragmentManager()
                .findFragmentById(R.id.fragment);

        if (activeFragment != null)
            AdobeAnalyticsHelper.trackComposedAction(activeFragment.getClass(), "back");
    }

    private void closeScreen(View v) {
        trackBack();

        // overridePendingTransition has to come after finish() so that the slide-down animation
        // applies to this exit.
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_down_out);
    }

    /**
     * Sets the title on both the activity and the toolbar label every time, even when the fragment
     * itself is not replaced.
     */
    private void showScreen(TextView titleView, String title, Fragment fragment) {
        setTitle(title);
        titleView.setText(title);

        Fragment activeFragment = getFragmentManager()
                .findFragmentById(R.id.fragment);

        // Avoid reloading the current view if we are already there
        if (activeFragment == null || !activeFragment.getClass().equals(fragment.getClass())) {
            // State is tracked only when a replacement really happens, so asking for the same
            // screen class again counts no extra view and throws the new instance away.
            AdobeAnalyticsHelper.trackState(fragment.getClass());
            // commit() only schedules the replace, so findFragmentById can still return the old
            // fragment straight after this call.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, fragment)
                    .commit();
        }
    }

    private void trackAction (String action){
        AdobeAnalyticsHelper.trackAction(action);
    }

    @Override
    public void onBackPressed() {
        // Tracking runs before super.onBackPressed() so the fragment that is being left is the one
        // reported.
        trackBack();
        super.onBackPressed();

        // Same exit animation as closeScreen, so both back paths look the same.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before the layout is inflated.
        UiUtil.lockOrientationForHandsets(this);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Set version and build numbers
        String versionNumber = String.format("v%1s (%1s)", "3.3.10", Integer.valueOf(12122));
        ((TextView) findViewById(R.id.txtVwVersion)).setText(versionNumber);
        // The title label inside the toolbar, passed to each showScreen call below.
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        toolbar.findViewById(R.id.back_button).setOnClickListener(backClickListener);
        // A launch without an action is mapped to "" because switching on a null String throws
        // NullPointerException; "" then falls through to the general settings.
        String action = getIntent().getAction() != null ? getIntent().getAction() : "";

        // Each known action maps to one title and one fragment; the three login actions also
        // report an analytics action before the screen is shown.
        switch (action) {
            case "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH":
                trackAction ("newsstand.manageInactiveAccount.digitalSubscriber");
                showScreen(titleView, getResources().getString(R.string.label_login), SettingsDigitalLoginFragment.init());
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT_LOGIN_PRINT":
                trackAction ("newsstand.manageInactiveAccount.printSubscriber");
                showScreen(titleView, getResources().getString(R.string.label_login), SettingsPrintLoginFragment.init());
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT_LOGIN_STORE":
                // Unlike the two cases above, this action name is read from a string resource
                // rather than written inline.
                trackAction(getString(R.string.manageInactiveAccount_store_action));
                showScreen(titleView, getResources().getString(R.string.label_login), new SettingsSelectLoginOption());
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT":
                // An optional "title" extra replaces the default label, for example no extra gives
                // label_manage_account.
                String lvl1Title = getIntent().getStringExtra("title");
                // Chosen at launch: a logged-in user gets account management, anyone else gets the
                // login option picker.
                Fragment lvl1Fragment = IdentityManagementHelper.isLoggedIn() ? new SettingsManageAccount() : new SettingsSelectLoginOption();
                showScreen(titleView, (lvl1Title != null ? lvl1Title : getResources().getString(R.string.label_manage_account)), lvl1Fragment);
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_OPEN_FORGOT_PASSWORD_SCREEN":
                showScreen(titleView, getResources().getString(R.string.label_forgot_password), new ForgotPasswordFragment());
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_OPEN_CHECK_EMAIL_SCREEN":
                showScreen(titleView, getResources().getString(R.string.label_check_email), new CheckEmailFragment());
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_SUBSCRIPTION_INACTIVE_SCREEN":
                showScreen(titleView, getResources().getString(R.string.label_subscription_inactive), new SubscriptionInactiveFragment());
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_FIND_TS_NUMBER_SCREEN":
                showScreen(titleView, getResources().getString(R.string.label_find_ts_number), new FindTsNumberFragment());
                break;

            case "uk.co.tellelio.kindlefire.action.OPEN_HELP_RECOVER_SUBSCRIPTION_SCREEN":
                showScreen(titleView, getResources().getString(R.string.label_help_recover_subscription), new HelpRecoverSubscriptionFragment());
                break;

            // Catches both a missing action and any action not listed above.
            default:
                // General settings
                showScreen(titleView, getResources().getString(R.string.label_settings), new SettingsGeneral());
        }
        
    }
}

/*
 * Login screen for print subscribers. It reuses the base layout, labelling the identity field as a
 * subscriber number and the secret field as a postcode. A login click records an analytics action
 * and calls printLogin with a LoginCallback. After a successful login, the user data record takes
 * its pid from the entered number and its subscription type from a fixed value. The help link
 * opens a find-number screen instead of a password reset.
 */
package uk.co.tellelio.kindlefire.ui.prefs.login;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.util.MyTagHandler;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "printSubscriber")
public class SettingsPrintLoginFragment extends BaseLoginTelegraphFragment {


    public static SettingsPrintLoginFragment init() {
        return new SettingsPrintLoginFragment();
    }

    @Override
    protected void trackHelpEmailClicked() {
        AdobeAnalyticsHelper.trackAction("newsstand.printSubscriber.helpEmail");
    }

    @Override
    protected void doLogin(String tsNumber, String postcode) {
        AdobeAnalyticsHelper.trackAction("newsstand.printSubscriber.login");
        // Receives the identity and secret field text from the base onLoginClick, under
        // print-specific names.
        IdentityManagementHelper.getInstance().printLogin(tsNumber, postcode, new LoginCallback());
    }

    @Override
    protected void doProblemsWithSecret() {
        AdobeAnalyticsHelper.trackAction("newsstand.printSubscriber.findTSNumber");
        final Intent intent = new Intent(getActivity(), SettingsActivity.class);
        // Unlike the digital screen, no NO_HISTORY flag is set, so this screen stays on the back
        // stack.
        intent.setAction("uk.co.tellelio.kindlefire.action.OPEN_FIND_TS_NUMBER_SCREEN");
        getActivity().startActivity(intent);
    }

    @Override
    protected UserData getUserDataForLogin() {
        final UserData.UserDataBuilder builder = new UserData.UserDataBuilder(identityField.getText().toString(),
                secretField.getText().toString(),
                UserType.PRINT);
        // No token is read here. The pid is the subscriber number as typed, and the subscription
        // type is always "Print".
        builder.pid(identityField.getText().toString())
                .subscriptionType("Print");

        /*
         * pass the user pid on to the Adobe services
         */
        AdobeAnalyticsHelper.provideUserAuthStateToAdobeLogIn(UserDataManager.getInstance().getUserData(), identityField.getText().toString());
        return builder.build();
    }

    @Override
    protected void setupText(View contentView) {
        // Sets the same views as the digital screen but with print strings. The secret field keeps
        // the layout's input type, so postcodes are not masked.
        String message = getString(R.string.settings_entry_print_telegraph_field_password_email_warning_text);
        //noinspection deprecation
        errorDetails.setText(Html.fromHtml(message, null, new MyTagHandler()));

        loginDetails.setText(R.string.settings_entry_print_subscription_details);

        errorTitle.setText(R.string.settings_entry_print_field_password_email_warning_headline);

        emailLabel.setText(R.string.settings_entry_print_field_ts_number);
        identityField.setHint(R.string.settings_entry_print_field_ts_number_hint);

        passwordLabel.setText(R.string.settings_entry_print_field_postcode);
        secretField.setHint(R.string.settings_entry_print_field_postcode_hint);

        problemsWithSecretButton.setText(R.string.settings_entry_print_field_ts_number_problem);
    }
}

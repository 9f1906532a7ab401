/*
 * Login screen for digital subscribers, who enter an email address and a password in the shared
 * identity and secret fields. A login click records an analytics action and calls tcukLogin on the
 * identity helper with a LoginCallback. Once that succeeds, the callback asks getUserDataForLogin
 * for a record built from the entered text plus values read from the helper's active token. The
 * help link opens a forgot-password screen in SettingsActivity. setupViews adds password masking
 * on top of the base setup.
 */
package uk.co.tellelio.kindlefire.ui.prefs.login;

import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.view.View;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.util.MyTagHandler;
import uk.co.tellelio.kindlefire.util.TurnerJWTokenHelper;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "digitalSubscriber")
public class SettingsDigitalLoginFragment extends BaseLoginTelegraphFragment {

  public SettingsDigitalLoginFragment() {
  }


  /**
   * Factory returning a new instance with no arguments set.
   */
  public static SettingsDigitalLoginFragment init() {
    return new SettingsDigitalLoginFragment();
  }

  @Override
  protected void trackHelpEmailClicked() {
    AdobeAnalyticsHelper.trackAction("newsstand.digitalSubscriber.helpEmail");
  }

  @Override
  protected void doLogin(String identity, String secret) {
    AdobeAnalyticsHelper.trackAction("newsstand.digitalSubscriber.login");
    final IdentityManagementHelper identityManagementHelper = IdentityManagementHelper.getInstance();
    // The base LoginCallback handles the result, so loading and error state are reset there rather
    // than here.
    identityManagementHelper.tcukLogin(identity, secret, new LoginCallback());
  }

  @Override
  protected void doProblemsWithSecret() {
    AdobeAnalyticsHelper.trackAction("newsstand.digitalSubscriber.forgotPassword");
    final Intent intent = new Intent(getActivity(), SettingsActivity.class);
    // NO_HISTORY keeps the forgot-password activity off the back stack once the user leaves it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.setAction("uk.co.tellelio.kindlefire.action.OPEN_OPEN_FORGOT_PASSWORD_SCREEN");
    getActivity().startActivity(intent);
  }

  @Override
  protected UserData getUserDataForLogin() {
    // Each value is read from the active token with its own fallback: "unknown" for pid and
    // subscription type, and an empty string for the code.
    final String pid = TurnerJWTokenHelper.getUserPidFromActiveToken(IdentityManagementHelper.getInstance().getActiveToken(), "unknown");
    final String subscriptionType = TurnerJWTokenHelper.getSubscriptionTypeFromActiveToken(IdentityManagementHelper.getInstance().getActiveToken(), "unknown");
    final String tCode = TurnerJWTokenHelper.getTCodeFromActiveToken(IdentityManagementHelper.getInstance().getActiveToken(), "");
    // The stored record keeps the raw email and password text together with the DIGITAL type.
    UserData.UserDataBuilder builder =
            new UserData.UserDataBuilder(identityField.getText().toString(), secretField.getText().toString(), UserType.DIGITAL);

    builder.pid(pid)
            .subscriptionType(subscriptionType)
            .tCode(tCode);

    /*
     * pass the user pid on to the Adobe services
     */
    AdobeAnalyticsHelper.provideUserAuthStateToAdobeLogIn(UserDataManager.getInstance().getUserData(), pid);
    return builder.build();
  }

  @Override
  protected void setupText(View contentView) {
    // The warning text is parsed as HTML, with MyTagHandler handling tags that Html does not
    // handle itself.
    String message = getString(R.string.settings_entry_telegraph_field_password_email_warning_text);
    //noinspection deprecation
    errorDetails.setText(Html.fromHtml(message, null, new MyTagHandler()));

    loginDetails.setText(R.string.settings_entry_telegraph_subscription_details);

    errorTitle.setText(R.string.settings_entry_telegraph_field_password_email_warning_headline);

    emailLabel.setText(R.string.settings_entry_telegraph_field_email);
    identityField.setHint(R.string.settings_entry_telegraph_field_email_hint);

    passwordLabel.setText(R.string.settings_entry_telegraph_field_password);
    secretField.setHint(R.string.settings_entry_telegraph_field_password_hint);

    problemsWithSecretButton.setText(R.string.settings_entry_telegraph_field_email_problem);
  }

  @Override
  protected void setupViews(View contentView) {
    super.setupViews(contentView);
    // Set after super.setupViews. TYPE_CLASS_TEXT combined with the password variation makes the
    // secret field mask its input.
    secretField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
  }
}

/*
 * Abstract base for the login screens. It inflates a shared layout and binds its views, then asks
 * subclasses for the texts, the login request, the help action and the user data recorded after a
 * successful login. A login click shows progress, disables the inputs and passes the two fields'
 * text to doLogin, which subclasses answer by passing a LoginCallback. The callback's run ends
 * loading and either shows the error state or records the login and picks a dialog or the
 * inactive-subscription screen. The warningPanelVisible flag is the state they share: the callback
 * sets it, onSaveInstanceState stores it, onCreate restores it and setupViews reapplies it.
 */
package uk.co.tellelio.kindlefire.ui.prefs.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.PugpigAuthorisation;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.prefs.callbacks.EmailSupportTeamCallback;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.ui.components.dialogs.SubscriptionNowActiveDialog;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.Button;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.EditText;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public abstract class BaseLoginTelegraphFragment extends Fragment {
    /**
     * Bundle key under which warningPanelVisible survives recreation.
     */
    protected static final String WARNING_PANEL_VISIBLE_KEY = "WARNING_PANEL_VISIBLE_KEY";
    @Bind(R.id.loginButton) protected Button loginButton;
    @Bind(R.id.identity) protected EditText identityField;
    @Bind(R.id.secret) protected EditText secretField;
    @Bind(R.id.warningView) protected View errorPanel;
    @Bind(R.id.problemsWithSecretButton) protected TextView problemsWithSecretButton;
    @Bind(R.id.loginDetails) protected TextView loginDetails;
    @Bind(R.id.errorTitle) protected TextView errorTitle;
    @Bind(R.id.errorDetails) protected TextView errorDetails;
    @Bind(R.id.identityLabel) protected TextView emailLabel;
    @Bind(R.id.secretLabel) protected TextView passwordLabel;
    /**
     * Looked up in the host activity rather than in this fragment's layout.
     */
    protected View progressView;
    /**
     * Whether the error panel and red field colours are shown; false until a failed login sets it.
     */
    protected boolean warningPanelVisible;


    public BaseLoginTelegraphFragment() {
    }

    protected abstract void trackHelpEmailClicked();

    @OnClick(R.id.help_email_view)
    public void onHelpEmailClicked() {
        // The subclass records its analytics action before the support email callback runs.
        trackHelpEmailClicked();
        new EmailSupportTeamCallback().execute(getActivity());
    }

    @OnClick(R.id.loginButton)
    public void onLoginClick() {
        // Inputs are disabled before the request starts. Only LoginCallback.run turns them back
        // on, so the disabled state lasts until the callback fires.
        setLoading(true);
        doLogin(identityField.getText().toString(),
                secretField.getText().toString());
    }

    protected abstract void doLogin(String identity, String secret);

    protected abstract void doProblemsWithSecret();

    @OnClick(R.id.problemsWithSecretButton)
    public void onProblemsWithSecretClicked() {
        doProblemsWithSecret();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the flag keeps its default of false and the
        // panel starts hidden.
        if (null != savedInstanceState) {
            warningPanelVisible = savedInstanceState.getBoolean(WARNING_PANEL_VISIBLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.preference_login_telegraph_fragment, container, false);
        // Binding must come before setupViews, because setupText and setErrorState use the bound
        // fields.
        ButterKnife.bind(this, contentView);
        progressView = getActivity().findViewById(R.id.progress_indicator);
        setupViews(contentView);
        return contentView;
    }

    protected void setupViews(View contentView) {
        setupText(contentView);
        // Reapplies the restored flag, so a failed login still shows red fields after rotation.
        setErrorState(warningPanelVisible);
    }

    protected abstract void setupText(View contentView);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(WARNING_PANEL_VISIBLE_KEY, warningPanelVisible);
        super.onSaveInstanceState(outState);
    }

    protected abstract UserData getUserDataForLogin();

    /**
     * Opens the inactive-subscription screen through SettingsActivity by action name, then
     * finishes the current activity so the login screen is not returned to.
     */
    private void openSubscriptionInactiveScreen() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.setAction("uk.co.tellelio.kindlefire.action.OPEN_SUBSCRIPTION_INACTIVE_SCREEN");
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        identityField.setEnabled(!loading);
        secretField.setEnabled(!loading);
        loginButton.setEnabled(!loading);
    }

    /**
     * Toggles the panel and switches the text and hint colours of both fields between the error
     * red and the normal black text with dark grey hints. It does not change warningPanelVisible;
     * callers set that themselves.
     */
    private void setErrorState(boolean shouldShowWarning) {
        final Resources resources = getActivity().getResources();
        if (shouldShowWarning) {
            errorPanel.setVisibility(View.VISIBLE);
            identityField.setTextColor(resources.getColor(R.color.TurnerErrorRed));
            identityField.setHintTextColor(resources.getColor(R.color.TurnerErrorRed));
            secretField.setTextColor(resources.getColor(R.color.TurnerErrorRed));
            secretField.setHintTextColor(resources.getColor(R.color.TurnerErrorRed));
        } else {
            errorPanel.setVisibility(View.GONE);
            identityField.setTextColor(resources.getColor(R.color.TurnerBlack));
            identityField.setHintTextColor(resources.getColor(R.color.TurnerGreyDark));
            secretField.setTextColor(resources.getColor(R.color.TurnerBlack));
            secretField.setHintTextColor(resources.getColor(R.color.TurnerGreyDark));
        }
    }

    /**
     * Inner, non-static class, so run works on this fragment's views, flag and activity.
     */
    public class LoginCallback implements PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler {

        protected LoginCallback() {
            // do nothing
        }

        @Override
        public void run(AuthError error) {
            final Activity theCurrentActivity = getActivity();
            // A null activity means the fragment is no longer attached, so the result is dropped
            // without touching any views.
            if ((null == theCurrentActivity)) {
                return;
            }

            setLoading(false);

            if (null != error) {
                // Any error first turns on the warning; only the single case below overrides it.
                setErrorState(true);
                warningPanelVisible = true;
                switch (error.code()) {
                    // subscription is not active
                    case -4:
                        // For this code the warning is cleared again, and the user is sent to the
                        // inactive-subscription screen instead of seeing the panel.
                        warningPanelVisible = false;
                        setErrorState(false);
                        openSubscriptionInactiveScreen();
                        break;
                }
            } else {
                setErrorState(false);
                warningPanelVisible = false;

                final IdentityManagementHelper identityManagementHelper = IdentityManagementHelper.getInstance();
                // The subclass's user data is stored before validity is checked. So the check at
                // the next line sees the login that has just finished.
                identityManagementHelper.setLoggedIn(getUserDataForLogin());
                // With a valid subscription a confirmation dialog is shown and the screen stays;
                // otherwise the inactive-subscription screen replaces it.
                if (identityManagementHelper.isLoggedInAndSubscriptionValid()) {
                    final SubscriptionNowActiveDialog dialog = new SubscriptionNowActiveDialog();
                    dialog.show(getFragmentManager(), dialog.getUniqueTag());

                } else {
                    openSubscriptionInactiveScreen();
                }
            }
        }
    }
}

/*
 * Runs the forgotten-password form. The user enters an email and a reset request is sent, tagged
 * with this fragment. While it runs, the form is disabled and the activity's progress indicator is
 * shown. On success the flow moves to the check-email screen. On an HTTP error a panel appears
 * with a message chosen by status code, and the email field turns red. The two flags
 * warningVisible and noUserError hold the panel state: they are saved in onSaveInstanceState, read
 * back in onCreate, and applied in onCreateView. Pausing cancels the fragment's requests and
 * clears the loading state.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.identity.nitro.NitroManager;
import uk.co.tellelio.kindlefire.identity.nitro.model.EmptyResponse;
import uk.co.tellelio.kindlefire.identity.nitro.request.NitroRequestQueueManager;
import uk.co.tellelio.kindlefire.prefs.callbacks.EmailSupportTeamCallback;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.Button;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.util.MyTagHandler;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "forgotPassword")
public class ForgotPasswordFragment extends Fragment {
    @Bind(R.id.identity)
    EditText emailField;
    @Bind(R.id.warningView)
    View errorPanel;
    @Bind(R.id.errorTitle)
    TextView errorTitle;
    @Bind(R.id.errorDetails)
    TextView errorDetails;
    @Bind(R.id.reset_password_button)
    Button resetPasswordButton;

    /**
     * Looked up in the host activity's layout, not in this fragment's own view.
     */
    private View progressIndicator;

    /**
     * This flag decides the error panel's visibility. It and noUserError are the only parts of the
     * panel's state that survive recreation.
     */
    private boolean warningVisible;

    /** Which message the panel shows: true for the no-user message, false for the generic one. */
    private boolean noUserError = true;

    /**
     * Both arguments are string resource ids. The details text is parsed as HTML with
     * MyTagHandler, and the movement method set in onCreateView makes its links respond to taps.
     */
    private void showErrorMessage(int title, int details) {
        errorTitle.setText(title);
        String errorText = getString(details);
        errorDetails.setText(Html.fromHtml(errorText, null, new MyTagHandler()));
    }

    /** Shows the no-user message or the generic one, as noUserError says. */
    private void showLastErrorMessage() {
        if (noUserError) {
            showErrorMessage(R.string.settings_forgotten_password_no_user_error_title, R.string.settings_forgotten_password_no_user_error_description);
        } else {
            showErrorMessage(R.string.settings_forgotten_password_something_wrong_error_title, R.string.settings_forgotten_password_something_wrong_description);
        }
    }

    /**
     * Shows the progress indicator while a request runs and disables the email field and reset
     * button, so a second reset cannot start at the same time; false reverses all three.
     */
    private void setLoading(boolean value){
        progressIndicator.setVisibility(value ? View.VISIBLE : View.GONE);
        emailField.setEnabled(!value);
        resetPasswordButton.setEnabled(!value);
    }

    /**
     * The parameter hides the field of the same name, so callers pass the state they want. Besides
     * showing or hiding the panel, this recolours the email text and hint to error red, or back to
     * black and dark grey.
     */
    private void updateErrorPanel(boolean warningVisible) {
        Resources r = getActivity().getResources();
        if(warningVisible){
            errorPanel.setVisibility(View.VISIBLE);
            emailField.setTextColor(r.getColor(R.color.TurnerErrorRed));
            emailField.setHintTextColor(r.getColor(R.color.TurnerErrorRed));
        } else{
            errorPanel.setVisibility(View.GONE);
            emailField.setTextColor(r.getColor(R.color.TurnerBlack));
            emailField.setHintTextColor(r.getColor(R.color.TurnerGreyDark));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // restoring state
            warningVisible = savedInstanceState.getBoolean(WARNING_PANEL_VISIBLE_KEY);
            // Defaulting to true means that, if the key is missing, the no-user message is the one
            // restored.
            noUserError = savedInstanceState.getBoolean(NO_USER_ERROR_KEY, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forgot_password_fragment, container, false);
        ButterKnife.bind(this, v);
        errorDetails.setMovementMethod(LinkMovementMethod.getInstance());
        // Found through the activity, so the view belongs to the activity's layout, outside the
        // fragment's own view.
        progressIndicator = getActivity().findViewById(R.id.progress_indicator);
        // The panel is given the last shown message first, so a panel restored as visible is never
        // blank.
        showLastErrorMessage();
        updateErrorPanel(warningVisible);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.help_email_view)
    public void onHelpEmail(){
        AdobeAnalyticsHelper.trackAction("newsstand.forgotPassword.helpEmail");
        new EmailSupportTeamCallback().execute(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // This cancels only requests tagged with this fragment, which is the tag onResetPassword
        // gives the reset request.
        NitroRequestQueueManager.getRequestQueue().cancelAll(ForgotPasswordFragment.this);
        // A cancelled request reaches no listener, so loading is cleared here.
        setLoading(false);

    }

    @OnClick(R.id.reset_password_button)
    public void onResetPassword(){
        AdobeAnalyticsHelper.trackAction("newsstand.forgotPassword.resetPassword");
        setLoading(true);
        // The email is sent exactly as typed, with no trimming or checks here. The last argument
        // tags the request so onPause can cancel it.
        NitroManager.getRequestManager().resetPassword(emailField.getText().toString(), new ResetResponseListener(), new ResetErrorListener(),
                ForgotPasswordFragment.this);
    }

    /**
     * The keys for the two flags in the saved-state Bundle.
     */
    private static final String WARNING_PANEL_VISIBLE_KEY = "WARNING_PANEL_VISIBLE_KEY";
    private static final String NO_USER_ERROR_KEY = "NO_USER_ERROR_KEY";
    @Override
    public void onSaveInstanceState(Bundle state){
        // Only the flags are saved. The message text is rebuilt in onCreateView.
        state.putBoolean(WARNING_PANEL_VISIBLE_KEY, warningVisible);
        state.putBoolean(NO_USER_ERROR_KEY, noUserError);
        super.onSaveInstanceState(state);
    }

    /**
     * Handles the library's final and intermediate callbacks for the reset request. Only the final
     * response acts; intermediate ones are ignored.
     */
    class ResetResponseListener implements Response.Listener<EmptyResponse> {
        @Override
        public void onFinalResponse(EmptyResponse response, boolean isCachedResponse) {
            onResetSucceeded(response, isCachedResponse);
        }

        @Override
        public void onIntermediateResponse(EmptyResponse response) {
            handleIntermediate(response);
        }

        public void handleIntermediate(EmptyResponse response){
        }

        /**
         * Clears loading, hides the error panel and restores normal field colours. It then opens
         * SettingsActivity with the check-email action. The response body and the cached flag are
         * not used.
         */
        public void onResetSucceeded(EmptyResponse response, boolean isCachedResponse) {
            setLoading(false);
            warningVisible = false;
            updateErrorPanel(warningVisible);
            errorPanel.setVisibility(View.GONE);
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.setAction("uk.co.tellelio.kindlefire.action.OPEN_OPEN_CHECK_EMAIL_SCREEN");
            startActivity(intent);
        }
    }

    class ResetErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            setLoading(false);
            // With no HTTP response, such as a connection failure, loading is cleared but the
            // panel and both flags stay as they were.
            if(error == null || error.networkResponse == null){
                return;
            }
            int statusCode = error.networkResponse.statusCode;
            // Status 404 selects the no-user message. Any other status, such as 500, selects the
            // generic one.
            noUserError = statusCode == 404;
            // The message is set before the panel becomes visible, so it never shows stale text.
            showLastErrorMessage();
            warningVisible = true;
            updateErrorPanel(warningVisible);
            errorPanel.setVisibility(View.VISIBLE);
        }
    }
}

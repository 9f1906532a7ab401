/*
 * Shows the no-active-subscription help screen and sends each of its four clickable views through
 * one onClick, which records an analytics action and then carries out that view's task. Two phone
 * views pass their shown text on to be called, the email view contacts support, and the return
 * button goes back to manage account. ButterKnife binds the views in onCreateView and releases
 * them in onDestroyView.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.callbacks.EmailSupportTeamCallback;
import uk.co.tellelio.kindlefire.prefs.callbacks.PhoneNumberCallback;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "noActiveSubscription")
public class SubscriptionInactiveFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Passes the number and the host activity to PhoneNumberCallback; this fragment does nothing
     * more with the number.
     */
    private void callPhoneNumber (String phoneNumber){
        PhoneNumberCallback phonenumberCallback = new PhoneNumberCallback();
        phonenumberCallback.execute(getActivity(), phoneNumber);
    }
    
    /**
     * Reached from the binding set up in onCreateView; a click on any other view id does nothing.
     */
    @Override
    @OnClick({R.id.phone_number_inside_uk, R.id.phone_number_outside_uk, R.id.help_email_view, R.id.return_to_first_screen_button})
    public void onClick (View v){
        switch (v.getId()){
            case R.id.phone_number_inside_uk:
                AdobeAnalyticsHelper.trackAction("newsstand.noActiveSubscription.phoneNoInsideUk");
                // The number is the view's shown text, so the layout text itself is what gets
                // passed on, and the view must be the styled TextView or the cast throws.
                callPhoneNumber (((TextView)v).getText().toString ());
                break;
            case R.id.phone_number_outside_uk:
                AdobeAnalyticsHelper.trackAction("newsstand.noActiveSubscription.phoneNoOutsideUk");
                callPhoneNumber (((TextView)v).getText().toString ());
                break;
            case R.id.return_to_first_screen_button:
                AdobeAnalyticsHelper.trackAction("newsstand.noActiveSubscription.return");
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the new activity out of the back stack once the
                // user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setAction("uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT");
                getActivity().startActivity(intent);
                // Finishing the current activity after starting the new one leaves only the
                // manage-account screen, which picks login or management based on the current
                // login state.
                getActivity().finish();
                break;

            case R.id.help_email_view:
                AdobeAnalyticsHelper.trackAction("newsstand.noActiveSubscription.helpEmail");
                EmailSupportTeamCallback emailSupportTeamCallback = new EmailSupportTeamCallback();
                emailSupportTeamCallback.execute(getActivity());
                break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.preference_subscription_not_active, container, false);
        ButterKnife.bind(this, view);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding after the view is destroyed, so no click arrives at a fragment that
        // no longer has a view.
        ButterKnife.unbind(this);
    }
    
}

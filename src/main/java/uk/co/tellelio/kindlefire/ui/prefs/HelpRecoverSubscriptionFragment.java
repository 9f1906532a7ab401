/*
 * Shows the subscription-recovery help screen, tracked as the helpRecoverSubscription state. It
 * offers two email entries, two phone numbers and a return button. ButterKnife binds all five to
 * one onClick in onCreateView and unbinds in onDestroyView. onClick switches on the view id,
 * records a distinct analytics action, and then sends an email through the support callback, dials
 * a number, or finishes the host activity.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Fragment;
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

@TrackState(stateName = "helpRecoverSubscription")
public class HelpRecoverSubscriptionFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preference_subscription_recovery, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    @OnClick({R.id.help_email_view,
            R.id.phone_number_inside_uk,
            R.id.phone_number_outside_uk,
            R.id.email,
            R.id.return_to_first_screen_button})
    public void onClick(View v) {
        // Any id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.help_email_view:
                AdobeAnalyticsHelper.trackAction("newsstand.helpRecoverSubscription.helpEmail");
                new EmailSupportTeamCallback().execute(getActivity());
                break;
            // The email entry and the help-email view run the same support callback; only the
            // analytics action tells them apart.
            case R.id.email:
                AdobeAnalyticsHelper.trackAction("newsstand.helpRecoverSubscription.email");
                new EmailSupportTeamCallback().execute(getActivity());
                break;
            case R.id.phone_number_inside_uk:
                AdobeAnalyticsHelper.trackAction("newsstand.helpRecoverSubscription.phoneNoInsideUk");
                // The number dialled is the text shown in the view, so the view must be the styled
                // TextView this cast expects, and the displayed text is what gets called.
                callPhoneNumber(((TextView) v).getText().toString());
                break;
            case R.id.phone_number_outside_uk:
                AdobeAnalyticsHelper.trackAction("newsstand.helpRecoverSubscription.phoneNoOutsideUk");
                callPhoneNumber(((TextView) v).getText().toString());
                break;
            case R.id.return_to_first_screen_button:
                AdobeAnalyticsHelper.trackAction("newsstand.helpRecoverSubscription.return");
                // Finishing the host activity closes this screen together with the activity it
                // belongs to.
                getActivity().finish();
                break;
        }
    }

    /**
     * The raw displayed text is passed on unchanged together with the host activity.
     */
    private void callPhoneNumber(String number) {
        PhoneNumberCallback callback = new PhoneNumberCallback();
        callback.execute(getActivity(), number);
    }
}

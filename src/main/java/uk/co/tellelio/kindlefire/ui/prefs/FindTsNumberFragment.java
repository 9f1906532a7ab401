/*
 * Shows the screen for finding the TS number, tracked as the findTSNumber state. Its layout offers
 * a back button and a help-email view, which ButterKnife binds to the two handlers in
 * onCreateView. The bindings are released in onDestroyView. Each handler records an analytics
 * action first, then either finishes the host activity or hands it to the email-support callback.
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
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "findTSNumber")
public class FindTsNumberFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preference_find_ts_number, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.return_to_previous_screen_button)
    public void onBackClicked(View v) {
        // This method is bound to one id only, so the switch has a single case and any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.return_to_previous_screen_button:
                AdobeAnalyticsHelper.trackAction("newsstand.findTSNumber.back");
                getActivity().finish();
                break;
        }
    }

    @OnClick(R.id.help_email_view)
    public void onHelpEmailClicked() {
        AdobeAnalyticsHelper.trackAction("newsstand.findTSNumber.helpEmail");
        // The host activity is passed in, so the callback runs against the activity rather than
        // the fragment.
        new EmailSupportTeamCallback().execute(getActivity());
    }
}

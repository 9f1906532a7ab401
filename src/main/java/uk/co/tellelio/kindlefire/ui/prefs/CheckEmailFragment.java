package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.callbacks.EmailSupportTeamCallback;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

/**
 * Shown after a password reset was sent: tells the reader to look for the email, with a back
 * button and a link to email support.
 */
@TrackState(stateName = "checkEmail")
public class CheckEmailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_check_email, container, false);
        v.findViewById(R.id.return_to_previous_screen_button).setOnClickListener(button -> {
            AdobeAnalyticsHelper.trackAction("newsstand.checkEmail.back");
            getActivity().finish();
        });
        v.findViewById(R.id.help_email_view).setOnClickListener(link -> {
            AdobeAnalyticsHelper.trackAction("newsstand.checkEmail.helpEmail");
            new EmailSupportTeamCallback().execute(getActivity());
        });
        return v;
    }
}

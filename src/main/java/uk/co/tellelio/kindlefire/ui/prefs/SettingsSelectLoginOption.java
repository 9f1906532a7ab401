/*
 * Shows the login option choices for a user who is not logged in. Its "restore_subscription" entry
 * opens another SettingsActivity whose action makes that activity show
 * HelpRecoverSubscriptionFragment. The list styling matches the other settings pages.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "manageInactiveAccount")
public class SettingsSelectLoginOption extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_manage_account_select_login_option);
        
        // The key must exist in settings_manage_account_select_login_option; a null result would
        // throw when the listener is set on the next line.
        Preference restoreSubscription = findPreference("restore_subscription");
        restoreSubscription.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Starts a new SettingsActivity on top of the current one instead of
                        // swapping fragments here, so back returns to this list.
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.setAction("uk.co.tellelio.kindlefire.action.OPEN_HELP_RECOVER_SUBSCRIPTION_SCREEN");
                        startActivity(intent);
                        
                        // Returning false marks the click as not handled, so the preference's
                        // default click handling still runs after the activity starts.
                        return false;
                    }
                });
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same padding, divider and background styling as the other settings lists.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        if (v != null) {
            ListView lv = (ListView)v.findViewById(android.R.id.list);
            int paddingPixels = (int)getResources().getDimension(R.dimen.settings_side_padding);
            lv.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
            lv.setDivider(new ColorDrawable(getResources().getColor(R.color.TurnerGrey)));
            lv.setDividerHeight(1);
            lv.setBackgroundColor(getResources().getColor(R.color.TurnerGreyLight));
        }
        
        return v;
    }
}

/*
 * Shows the account-management preference list for a logged-in user and reports its analytics
 * state as soon as it is created. The logout button entry is taken out for users whose stored data
 * marks them as store users. The list gets the same padding, dividers and background as the other
 * settings pages.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.ui.prefs.entries.ButtonPreference;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "manageActiveAccount")
public class SettingsManageAccount extends PreferenceFragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking runs before the preferences load, so it happens even if loading them later
        // fails.
        AdobeAnalyticsHelper.trackState(this.getClass());
        
        addPreferencesFromResource(R.xml.settings_manage_account);
        // The key must match an entry in settings_manage_account, because the lookup result goes
        // straight into removePreference.
        final ButtonPreference logoutButtonPreference = (ButtonPreference) findPreference("logout_button_preference");

        // Checked once, at creation; if the user data changes later, the button stays as it was
        // until the fragment is created again.
        if (UserDataManager.getInstance().getUserData().isStore()) {
            getPreferenceScreen().removePreference(logoutButtonPreference);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same list styling as SettingsGeneral; both the padding and the one-pixel divider height
        // are in pixels.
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

/*
 * Shows the main settings page from the settings_general XML, reports a "Settings Menu" analytics
 * state when the fragment is created, and restyles the platform list with padding, grey one-pixel
 * dividers and a light grey background.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

/**
 * Settings main page 
 */
public class SettingsGeneral extends PreferenceFragment {

    /**
     * Sends the content type in lower case ("settings menu") and puts the advert type in
     * explicitly as null, both under the state name "Settings Menu".
     */
    private void trackSettingsMenu (){
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.put("newsstand.contenttype", "Settings Menu".toLowerCase());
        hashMap.put("newsstand.adverttype", null);

        AdobeAnalyticsHelper
                .trackState("Settings Menu", hashMap);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_general);

        // To track in Analytics
        trackSettingsMenu();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is looked up by the platform list id inside the view built by super, and is
        // styled only when that view exists.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        if (v != null) {
            ListView lv = (ListView)v.findViewById(android.R.id.list);
            // getDimension gives a float pixel value, and the cast cuts off any fraction, so 16.5
            // becomes 16.
            int paddingPixels = (int)getResources().getDimension(R.dimen.settings_side_padding);
            lv.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
            lv.setDivider(new ColorDrawable(getResources().getColor(R.color.TurnerGrey)));
            // Must follow setDivider, which resets the divider height from the drawable's own
            // size.
            lv.setDividerHeight(1);
            lv.setBackgroundColor(getResources().getColor(R.color.TurnerGreyLight));
        }
        
        return v;
    }
    
}

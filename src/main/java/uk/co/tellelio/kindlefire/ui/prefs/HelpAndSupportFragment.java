/*
 * Loads the help-and-support preference items from XML and restyles the framework's list, giving
 * it padding, grey dividers and a light grey background.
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

public class HelpAndSupportFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help_and_support);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView may return null, and then there is no list to style.
        if (view != null) {
            ListView lv = (ListView)view.findViewById(android.R.id.list);
            // One dimension gives equal padding on all four sides of the list.
            int padding = (int) getResources().getDimension(R.dimen.settings_side_padding);
            lv.setPadding(padding, padding, padding, padding);
            lv.setDivider(new ColorDrawable(getResources().getColor(R.color.TurnerGrey)));
            // Set after setDivider, which resets the height from a ColorDrawable that has none, so
            // the result is a one-pixel line.
            lv.setDividerHeight(1);
            lv.setBackgroundColor(getResources().getColor(R.color.TurnerGreyLight));
        }
        return view;
    }
}

/*
 * Switch preference with a custom layout whose own Switch drives the checked state. onBindView
 * syncs that switch with the stored state and listens to it, and onCheckedChanged passes each
 * change to setChecked, which persists it. The row click is disabled, so only the switch toggles
 * the value.
 */
package uk.co.tellelio.kindlefire.ui.prefs.entries;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import uk.co.tellelio.kindlefire.R;

public class TurnerSwitchPreference extends SwitchPreference implements CompoundButton.OnCheckedChangeListener {

    private Switch switchView;

    public TurnerSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutResource(R.layout.preference_switch);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        this.switchView = (Switch) view.findViewById(R.id.mSwitch);
        if (this.switchView != null) {
            // Brings the switch in line with the stored state each time the row is bound.
            this.switchView.setChecked(this.isChecked());
        }
        switchView.setOnCheckedChangeListener(this);
    }

    /**
     * The empty override replaces the framework's toggle on row click, so a tap outside the switch
     * changes nothing.
     */
    @Override
    protected void onClick() {
        //Disable external onclick. else switch wont work properly.
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked stores the new state and notifies the preference's listeners, so turning the
        // switch both persists and updates the value.
        this.setChecked(isChecked);
    }
}

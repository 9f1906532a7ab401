/*
 * Shows the string stored under this preference's key as its summary and refreshes it when that
 * key changes in the default SharedPreferences. Every constructor calls init, which reads the
 * current value once and then registers this object as a change listener.
 */
package uk.co.tellelio.kindlefire.ui.prefs.entries;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class TurnerPreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener{

    private SharedPreferences prefs;

    public TurnerPreference(Context context) {
        super(context);
        init();
    }

    public TurnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TurnerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TurnerPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        updateSummary();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    private void updateSummary() {
        // "not found" is shown when no string is stored under the key; SharedPreferences.getString
        // throws ClassCastException if the key holds a non-string value.
        this.setSummary(prefs.getString(getKey(), "not found"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // A null key is treated like a change to this key, so it also triggers a refresh; changes
        // to other keys are ignored.
        if (s == null || s.equals(getKey())) {
            updateSummary();
        }
    }
}

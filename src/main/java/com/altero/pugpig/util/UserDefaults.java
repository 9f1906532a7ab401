/*
 * Writes settings to the application's shared preferences through one lazily created editor, so
 * changes build up until synchronize() applies them. Reads go straight to the preferences and do
 * not see changes that are not yet saved.
 */
package com.altero.pugpig.util;

import android.content.SharedPreferences;

import com.altero.pugpig.app.Application;

/**
 * User settings kept in the application's shared preferences; synchronize() saves them.
 */
public class UserDefaults {
    private final SharedPreferences preferences = Application.preferences();
    private SharedPreferences.Editor editor;

    private SharedPreferences.Editor editor() {
        if (editor == null)
            editor = preferences.edit();
        return editor;
    }

    public void setFloat(float value, String key) { editor().putFloat(key, value); }

    /**
     * A null value removes the key. Any other object is stored as its toString() text.
     */
    public void setObject(Object value, String key) {
        if (value == null)
            editor().remove(key);
        else
            editor().putString(key, value.toString());
    }

    public String stringForKey(String key) { return preferences.getString(key, null); }

    public void synchronize() {
        if (editor != null) {
            editor.apply();
            // Clearing the editor makes the next setter start a new batch.
            editor = null;
        }
    }
}

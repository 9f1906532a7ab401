package uk.co.tellelio.kindlefire.prefs.user;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altero.pugpig.util.UserDefaults;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.rxbus.FontSizeChangedEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.util.Constants;
import uk.co.tellelio.kindlefire.util.Util;

/**
 * Singleton class to manage the font size
 *
 */
@Deprecated
public class FontDataManager {

    public static final String FONT_SIZE_KEY_PREFERENCE = "font_size_pref";

    private static FontDataManager instance;

    private final SharedPreferences preferences;
    private String fontSizeScript;

    /**
     * Seeds the default size once, so the preference key always exists after construction.
     */
    private FontDataManager() {

        preferences = PreferenceManager.getDefaultSharedPreferences(TurnerApplication.getInstance());

        if (!preferences.contains(FONT_SIZE_KEY_PREFERENCE)) {
            // commit() writes synchronously, so the default is stored before any read.
            preferences.edit().putFloat(FONT_SIZE_KEY_PREFERENCE, Constants.DEFAULT_FONT_SIZE).commit();
        }
    }

    /**
     * Stores the font size in the user defaults
     * @param value the current selected font size
     */
    private void saveFontSizeToUserDefaults(float value){
        UserDefaults defaults = new UserDefaults();
        defaults.setFloat(value, "fontSize");
        defaults.synchronize();
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static FontDataManager getInstance() {
        if (instance == null) {
            instance = new FontDataManager();
        }
        return instance;
    }

    public float getCurrentFontSize() {
        return preferences.getFloat(FONT_SIZE_KEY_PREFERENCE, Constants.DEFAULT_FONT_SIZE);
    }

    /**
     * Returns the JavaScript string to change the font size of the page inside a webView
     *
     * @return the JavaScript string script to change the font size
     */
    public String getFontSizeScriptString() {
        // The script is read from assets once and cached. A null result is read again on the next
        // call.
        if (fontSizeScript == null) {
            fontSizeScript = Util.readFileFromAssets("FontSizeScript.js", TurnerApplication.getInstance());
        }
        return fontSizeScript;
    }

    public void setNewFontSize(float value) {
        // An unchanged size does nothing: no write, no copy to user defaults and no event.
        if (value != getCurrentFontSize()) {
            // The value is copied to user defaults and listeners are notified only if the
            // preference write succeeds.
            if (preferences.edit().putFloat(FONT_SIZE_KEY_PREFERENCE, value).commit()) {
                this.saveFontSizeToUserDefaults(value);
                RxEventBus.post(new FontSizeChangedEvent());
            }
        }
    }
}

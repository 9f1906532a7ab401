/*
 * Keeps a developer toggle for fractional ads in its own SecurePreferences file, seeding it with
 * true the first time an instance is constructed. getInstance always throws a RuntimeException,
 * and the constructor is private, so getInstance never creates an instance.
 */
package uk.co.tellelio.kindlefire.prefs;

import android.content.Context;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.util.SecurePreferences;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class DevOptionsManager {
    private static final String FRACTIONAL_ADS_ENABLED_KEY = "FRACTIONAL_ADS_ENABLED_KEY";

    private static final String PREFS_DEV = "dev_data";

    private static final TurnerLog log = TurnerLog.getLogger(DevOptionsManager.class);

    private final Context context = TurnerApplication.getInstance();
    /**
     * The field initializers run before the constructor body, so preferences is ready when the
     * constructor checks for the key.
     */
    private SecurePreferences preferences = new SecurePreferences(context, PREFS_DEV, true);

    private DevOptionsManager() {
        if (!preferences.containsKey(FRACTIONAL_ADS_ENABLED_KEY)) {
            boolean defaultValue = true;
            log.d("Fractional ads enabled (initialized): " + String.valueOf(defaultValue));
            preferences.put(FRACTIONAL_ADS_ENABLED_KEY, defaultValue);
        }

    }

    public static DevOptionsManager getInstance() {
        throw new RuntimeException("Should only be called in DEBUG mode!");
    }

    public boolean fractionalAdsEnabled() {
        // The fallback true matches the value the constructor seeds, so an unset key and a fresh
        // install behave the same.
        return preferences.getBoolean(FRACTIONAL_ADS_ENABLED_KEY, true);
    }

    public void setFractionalAdsEnabled(boolean fractionalAdsEnabled) {
        // Each change is logged before it is written.
        log.d("Fractional ads enabled: " + String.valueOf(fractionalAdsEnabled));
        preferences.put(FRACTIONAL_ADS_ENABLED_KEY, fractionalAdsEnabled);
    }

}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.tellelio.kindlefire.environment.Profile;
import uk.co.tellelio.kindlefire.environment.profiles.ProfileType;

/**
 * Keeps the chosen server profile in shared preferences, by ProfileType name. Nothing stored, or
 * a name that is no longer a ProfileType, loads the Live profile.
 */
public class ProfileStore {
    public static final String PREFS_NAME = "profile_store";
    public static final String PROFILE_KEY = "profile_type";

    private final SharedPreferences preferences;

    public ProfileStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Profile loadProfile() {
        return ProfileType.fromString(preferences.getString(PROFILE_KEY, null)).getProfile();
    }

    public void saveProfile(Context context, ProfileType profileType) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PROFILE_KEY, profileType.toString())
                .apply();
    }
}

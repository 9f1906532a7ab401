package uk.co.tellelio.kindlefire.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.prefs.user.UnknownUserData;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.util.SecurePreferences;
import uk.co.tellelio.kindlefire.util.TurnerLog;

/***
 * This class is responsible for storing user credentials and PID into Shared Preferences.
 * Checks whether or not user has migrated from previous builds where user credentials were
 * kept in the old "credential" preferences. If any are found,
 * it injects that information into the new Shared Preferences and persists it.
 */
public class UserDataManager {
	// ================================================================================================
	// Static Private Members
	// ================================================================================================

	private static UserDataManager instance;

	// ================================================================================================
	// Private Members
	// ================================================================================================
	private final TurnerLog logger = TurnerLog.getLogger(UserDataManager.class);
	/**
	 * Backed by the "user_data" file, separate from the legacy "credential" preferences.
	 */
	private final SecurePreferences preferences;
	private UserData userData;

	// ================================================================================================
	// Class Constructor
	// ================================================================================================

	private UserDataManager(final Context context) {
		preferences = new SecurePreferences(context, "user_data", true);
		// Migration runs only when the stored data has type UNKNOWN. After the first migration the
		// old keys are gone, so later runs with UNKNOWN data find nothing and store UNKNOWN again.
		if (!loadUserData()) {
			// We tried to load user data and failed. See if we've got any from previous versions
			// in credential file.
			migrateLegacyCredentials(context);
		}
	}

	// ================================================================================================
	// Private Methods
	// ================================================================================================

	/***
	 * Reads credential value out of credential preferences based on provided key value. Automatically removes
	 * the read value from old preference once it's backed up in new one.
	 * <p/>
	 * @param context - Application Context
	 * @param key     - String key value that maps to the specified Map.Entry value we are looking for.
	 * @return String holding value in case it was present or empty string.
	 */
	private String readAndClearCredential(final Context context, final String key) {
		final SharedPreferences oldCredentialsPreference = context
				.getSharedPreferences("credential", Context.MODE_PRIVATE);

		// Returns an empty string when the key is absent. A migrated user with only half the pair
		// therefore gets "" for the other half.
		String value = "";
		if (oldCredentialsPreference.contains(key)) {
			value = oldCredentialsPreference.getString(key, "");
			// We back it up in for of user data in new preferences so need to remove it from old preferences else we'd
			// keep migrating it
			oldCredentialsPreference.edit().remove(key).apply();
		}
		return value;
	}

	/***
	 * Injects credentials originated from previous builds if there are any and moves them to new preferences.
	 * <p/>
	 * @param context - Application Context.
	 */
	private void migrateLegacyCredentials(final Context context) {
		// Print credentials win. If both sets exist, only print is migrated and the digital keys
		// are removed from the old file. Either the identifier or the secret alone is enough to count.
		if (hasPrintCredentials(context)) {

			final String identifier = readAndClearCredential(context, "PRINT.identifier");
			final String secret = readAndClearCredential(context, "PRINT.secret");
			readAndClearCredential(context, "DIGITAL.identifier");
			readAndClearCredential(context, "DIGITAL.secret");
			userData = new UserData.UserDataBuilder(identifier, secret, UserType.PRINT).build();
			// Logs the migrated identifier in plain text.
			logger.d("Successfully retrieved old print credentials: " + identifier);
		} else if (hasDigitalCredentials(context)) {
			final String identifier = readAndClearCredential(context, "DIGITAL.identifier");
			final String secret = readAndClearCredential(context, "DIGITAL.secret");
			userData = new UserData.UserDataBuilder(identifier, secret, UserType.DIGITAL).build();
			logger.d("Successfully retrieved old digital credentials: " + identifier);
		} else {
			userData = UnknownUserData.getBuilder().build();
			logger.e("Failed to retrieved old credentials! No data was found!");
		}
		// Written in every branch, including the UNKNOWN one, so the new file always holds a
		// record after migration.
		userData.writeToPreference(preferences);
	}

	private boolean loadUserData() {
		userData = UserData.readFromPreference(preferences);
		// False for UNKNOWN, which makes the constructor attempt migration.
		return userData.getType() != UserType.UNKNOWN;
	}

	private boolean hasDigitalCredentials(final Context context) {
		final SharedPreferences oldCredentialsPreference = context
				.getSharedPreferences("credential", Context.MODE_PRIVATE);
		return oldCredentialsPreference.contains("DIGITAL.identifier") || oldCredentialsPreference.contains("DIGITAL.secret");
	}

	private boolean hasPrintCredentials(final Context context) {
		final SharedPreferences oldCredentialsPreference = context
				.getSharedPreferences("credential", Context.MODE_PRIVATE);
		return oldCredentialsPreference.contains("PRINT.identifier") || oldCredentialsPreference.contains("PRINT.secret");
	}

	// ================================================================================================
	// Public Methods
	// ================================================================================================

	public static UserDataManager getInstance() {
		if (instance == null) {
			// Lazy singleton built from the application instance, so migration happens at most
			// once per process.
			instance = new UserDataManager(TurnerApplication.getInstance());
		}
		return instance;
	}

	public void clearUserData() {
		userData = UnknownUserData.getBuilder().build();
		userData.writeToPreference(preferences);
	}

	public void clearUserDataPersistPID(final String pid) {
		// Resets the user to UNKNOWN but keeps the given PID.
		userData = UnknownUserData.getBuilder().build(pid);
		userData.writeToPreference(preferences);
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(final UserData userData) {
		this.userData = userData;
		// Updates the cached object first and then persists it. getUserData returns this cached
		// object and does not re-read preferences.
		this.userData.writeToPreference(preferences);
	}
}

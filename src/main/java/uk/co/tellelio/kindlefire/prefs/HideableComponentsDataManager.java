package uk.co.tellelio.kindlefire.prefs;

import android.content.Context;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.util.SecurePreferences;

/**
 * This class is for dealing with hideable components like Feedback Nudge Box and Go Online Dialog.
 * It takes care of what to show, when to show, what does the user decide what to show etc.
 * <p/>
 * All the hideable states are hold inside Shared Preferences. Whenever we need to persist something,
 * we can
 * modify the contents of the Shared Preferences using put methods.
 */
public final class HideableComponentsDataManager {
	// ================================================================================================
	// Static Private Members
	// ================================================================================================

	private static HideableComponentsDataManager instance;

	// ================================================================================================
	// Private Members
	// ================================================================================================

	private final SecurePreferences preferences;

	// ================================================================================================
	// Class Constructor
	// ================================================================================================

	private HideableComponentsDataManager(final Context context) {
		// Every flag in this class lives in the "hideable_components" file.
		preferences = new SecurePreferences(context, "hideable_components", true);
	}

    /**
     * Created lazily on first use from the application instance, then reused.
     */
    public static HideableComponentsDataManager getInstance() {
        if (instance == null) {
            final TurnerApplication context = TurnerApplication.getInstance();
            instance = new HideableComponentsDataManager(context);
        }
        return instance;
    }

	// ================================================================================================
	// Public Methods
	// ================================================================================================

    public boolean hasDismissedWecomeUpdateDialog() {
        // The same key is written by setHasDismissedWelcomeUpdateDialog. Both places must use the
        // same key string, including its spelling.
        return preferences.getBoolean("welcome_update_consummated_key", false);
    }

    public boolean hasIgnoredTutorial() {
        return preferences.getBoolean("has_ignored_tutorial_key", false);
    }

	public boolean hasTakenTutorial() {
		return preferences.getBoolean("has_taken_tutorial_key", false);
	}

	public boolean hasUserInteractedWithFeedback() {
		return preferences.getBoolean("user_has_interacted_with_feedback_nudge", false);
	}

	/**
	 * Ignores the value stored by setFeedbackNudgeForcedToShow.
	 */
	public boolean isFeedbackNudgeForcedToShow() {
		return false;
	}

	public void setFeedbackNudgeForcedToShow(final boolean shouldBeForced) {
		preferences.put("forced_feedback_nudge_show", shouldBeForced);
	}

    public void setHasDismissedWelcomeUpdateDialog() {
        // Only ever writes true, so nothing in this class can reset the dismissal.
        preferences.put("welcome_update_consummated_key", true);
    }

    /**
     * Ignoring the tutorial and taking it are stored under separate keys, and neither setter
     * changes the other flag.
     */
    public void setHasIgnoredTutorial(final boolean value) {
        preferences.put("has_ignored_tutorial_key", value);
    }

	public void setHasTakenTutorial(final boolean hasTakenTutorial) {
		preferences.put("has_taken_tutorial_key", hasTakenTutorial);
	}

	public void setShouldDisplayGoOnlineDlg(final boolean shouldDisplay) {
		preferences.put("should_display_go_online_dialog_key", shouldDisplay);
	}

    /**
     * Only writes true; nothing here sets it back to false.
     */
    public void setShouldDisplayWelcomeUpdateDialog() {
        preferences.put("should_display_welcome_update_dialog_key", true);
    }

	public void setUserInteractedWithFeedback(final boolean userHasInteractedWithFeedback) {
		preferences.put("user_has_interacted_with_feedback_nudge", userHasInteractedWithFeedback);
		// Recording any feedback interaction, true or false, also clears the forced-show flag.
		setFeedbackNudgeForcedToShow(false);
	}

	public boolean shouldDisplayGoOnlineDlg() {
		// Defaults to true, so the go-online dialog shows until it is explicitly turned off. The
		// other flags default to false.
		return preferences.getBoolean("should_display_go_online_dialog_key", true);
	}

	public boolean shouldDisplayWelcomeUpdateDialog() {
		return preferences.getBoolean("should_display_welcome_update_dialog_key", false);
	}
}

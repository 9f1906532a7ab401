/*
 * Dispatches debug menu selections to small actions: opening test and demo screens, showing stored
 * values in toasts, forcing the app state and subscriber type, toggling developer flags, and
 * switching the environment profile. The activity passes a selected MenuItem to
 * handleMiscDebugOption, or its id to handleSetProfileOption. Each handler returns false for ids
 * it does not recognise, so the caller can try the other handler or fall back to default handling.
 * Changes go into shared singletons such as StatesManager, IdentityManagementHelper,
 * DevOptionsManager and HideableComponentsDataManager, so the rest of the app sees them.
 */
package uk.co.tellelio.kindlefire.ui.editioncarousel.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import uk.co.tellelio.appstates.States;
import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.environment.profiles.ProfileType;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.prefs.DevOptionsManager;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UnknownUserData;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.services.CloudServicePrefs;
import uk.co.tellelio.kindlefire.ui.components.dialogs.support.DialogsTestController;
import uk.co.tellelio.kindlefire.ui.components.nudges.NudgeTestActivity;
import uk.co.tellelio.kindlefire.ui.ooyala.OOYalaPlayerActivity;

/**
 * Miscellaneous debug menu options.
 */
public final class DebugFeatureUtils {

	private static void openTypographyDemo(Activity activity) {
		TypographyDemoActivity.start(activity);
	}

	private static void showFirebaseBucketId(Context context) {
		// The number from CloudServicePrefs gets the prefix "bucket-", so a stored 7 is shown as
		// "bucket-7".
		String bucketId = "bucket-" + Integer.toString(new CloudServicePrefs(context).getNewsstandBucketId());
		Toast.makeText(context, "Firebase bucket id: " + bucketId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets the global app state first. Only for VALID_SUBSCRIPTION does it also log in an
	 * UnknownUserData built with the given subscriber type; any other state is changed without
	 * touching the logged-in user.
	 */
	private static void forceAppState(Context context, States state, UserType subscriberType) {
		StatesManager.getInstance().setState(state);
		if (state == States.VALID_SUBSCRIPTION) {
			IdentityManagementHelper.getInstance().setLoggedIn(UnknownUserData.getBuilder()
							.userType(subscriberType).build());
		}
		// A null type selects the message that names only the state; otherwise the toast includes
		// both the state and the type.
		if (subscriberType == null) {
			Toast.makeText(context, context.getString(R.string.current_app_state_notification, state), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, context.getString(R.string.current_app_state_subscriber_notification,
							state, subscriberType), Toast.LENGTH_SHORT).show();
		}
	}

	private static void toggleFeedbackNudgeForced(MenuItem item) {
		// isChecked() still returns the old value on both lines, so the preference gets the
		// inverted value before the item is flipped. An unchecked item stores true and then shows
		// as checked. Swapping the two lines would store the old value instead.
		HideableComponentsDataManager.getInstance().setFeedbackNudgeForcedToShow(!item.isChecked());
		item.setChecked(!item.isChecked());
	}

	private static void openNudgeTest(Context context) {
		context.startActivity(new Intent(context, NudgeTestActivity.class));
	}

	private static void toggleFractionalAds(MenuItem item) {
		// Uses the same order as toggleFeedbackNudgeForced: write the inverted value, then flip
		// the item.
		DevOptionsManager.getInstance().setFractionalAdsEnabled(!item.isChecked());
		item.setChecked(!item.isChecked());
	}

	private static void openOoyalaSample(Context context) {
		context.startActivity(OOYalaPlayerActivity.getStartIntent(context,
						"lrZmRiMzrr8cP77PPW0W8AsjjhMJ1BBe", "YOUR_OOYALA_PCODE"));
	}

	private static void openAllDialogs(Context context) {
		context.startActivity(new Intent(context, DialogsTestController.class));
	}

	private static void showRecoveredCredentials(Context context) {
		final UserData userData = UserDataManager.getInstance().getUserData();

		Toast.makeText(context,
						context.getString(R.string.user_data_toast,
										userData.getIdentifier(),
										userData.getSecret(),
										userData.getType()
						), Toast.LENGTH_LONG)
						.show();
	}

	/**
	 * Returns true when the id matched one of the listed items and its action ran, and false for
	 * any other id. The toggles are the only actions that get the MenuItem itself, because they
	 * must update its checked state.
	 */
	public static boolean handleMiscDebugOption(Activity activity, MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId()) {
			case R.id.all_dialogs:
				openAllDialogs(activity);
				break;
			case R.id.ooyala_sample:
				openOoyalaSample(activity);
				break;
			case R.id.show_bucket_id:
				showFirebaseBucketId(activity);
				break;
			case R.id.recovered_credentials:
				showRecoveredCredentials(activity);
				break;
			case R.id.typography_styles:
				openTypographyDemo(activity);
				break;
			case R.id.nudge_test:
				openNudgeTest(activity);
				break;
			// The four force cases differ only in the UserType. Each one sets VALID_SUBSCRIPTION,
			// so each also logs in a user of that type.
			case R.id.force_tcuk_subscriber:
				forceAppState(activity, States.VALID_SUBSCRIPTION, UserType.DIGITAL);
				break;
			case R.id.force_print_subscriber:
				forceAppState(activity, States.VALID_SUBSCRIPTION, UserType.PRINT);
				break;
			case R.id.force_gplay_subscriber:
				forceAppState(activity, States.VALID_SUBSCRIPTION, UserType.GOOGLE_PLAY);
				break;
			case R.id.force_amazon_subscriber:
				forceAppState(activity, States.VALID_SUBSCRIPTION, UserType.AMAZON);
				break;
			case R.id.fractional_ads_enabled:
				toggleFractionalAds(menuItem);
				break;
			case R.id.force_show_feedback_nudge:
				toggleFeedbackNudgeForced(menuItem);
				break;
			default:
				handled = false;
		}
		return handled;
	}

	/**
	 * Handles option to set the app's {@link ProfileType} and updates the environment.
	 *
	 * @param context The current context.
	 * @param menuId Identifier for the selected menu item.
	 * @param environment The environment to update with the new profile.
	 * @return True if the profile was set, false if not.
	 */
	public static boolean handleSetProfileOption(Context context, int menuId, Environment environment) {
		ProfileType type;
		switch (menuId) {
			case R.id.menu_to_mock:
				type = ProfileType.MOCK;
				break;
			case R.id.menu_to_live:
				type = ProfileType.LIVE;
				break;
			case R.id.menu_to_live_internal:
				type = ProfileType.LIVE_INTERNAL;
				break;
			case R.id.menu_to_aws_dev_live_internal:
				type = ProfileType.AWS_DEV_INTERNAL;
				break;
			case R.id.menu_to_aws_dev_live_external:
				type = ProfileType.AWS_DEV_EXTERNAL;
				break;
			case R.id.menu_to_aws_dev2_live_external:
				type = ProfileType.AWS_DEV2_EXTERNAL;
				break;
			case R.id.menu_to_aws_dev2_live_internal:
				type = ProfileType.AWS_DEV2_INTERNAL;
				break;
			case R.id.menu_to_aws_dev3_live_external:
				type = ProfileType.AWS_DEV3_EXTERNAL;
				break;
			case R.id.menu_to_aws_dev3_live_internal:
				type = ProfileType.AWS_DEV3_INTERNAL;
				break;
			case R.id.menu_to_aws_uat_internal:
				type = ProfileType.AWS_UAT_INTERNAL;
				break;
			case R.id.menu_to_aws_uat_external:
				type = ProfileType.AWS_UAT_EXTERNAL;
				break;
			default:
				// Unknown ids return here, before the environment is touched, so there is no
				// profile change and no toast.
				return false;
		}
		// The profile is applied before the toast. The toast text uses the enum's name, e.g.
		// "Enabled profile: MOCK".
		environment.setProfile(type);
		Toast.makeText(context, "Enabled profile: " + type, Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Private constructor, since the class holds only static handlers.
	 */
	private DebugFeatureUtils() {
	}
}

/*
 * Manages two nudges for an EditionReaderActivity: a tutorial prompt and a feedback prompt. The
 * constructor binds the views and attaches close and action listeners, but only to a nudge that is
 * eligible at that moment. The activity then calls updateAllNudges or refreshNudges with a content
 * type to show or hide each nudge, and calls saveState and restoreState to keep the two active
 * flags across recreation. Eligibility comes from flags stored in HideableComponentsDataManager,
 * plus remote config, network state and time since the last update. Tapping a nudge's action sets
 * its active flag; the flag is cleared once the tutorial starts or the feedback dialog is handled.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import android.content.Intent;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.concurrent.TimeUnit;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.ui.components.DialogManager;
import uk.co.tellelio.kindlefire.ui.components.dialogs.FeedbackModalDialog;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.BasicNudge;
import uk.co.tellelio.kindlefire.ui.tutorial.TutorialActivity;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public class NudgeManagementHelper {

	/**
	 * These fields are package-private because the generated ViewBinder assigns them directly.
	 */
	@Bind(R.id.tutorial_nudge) BasicNudge tutorialNudge;
	@Bind(R.id.feedback_nudge) BasicNudge feedbackNudge;

	/**
	 * True from the tap on a nudge's action until its tutorial launches or its dialog is handled.
	 * Both flags are saved in the state bundle.
	 */
	private boolean tutorialActive;
	private boolean feedbackActive;

	private final EditionReaderActivity activity;

	/**
	 * ButterKnife.bind looks the views up in the activity, so its content view must already be
	 * set. setupNudges must run after bind, because it uses the bound fields.
	 */
	NudgeManagementHelper(EditionReaderActivity activity) {
		this.activity = activity;
		ButterKnife.bind(this, activity);
		setupNudges();
	}

	/**
	 * Returns true only when it changes a hidden nudge to visible. Example: show=true, "Article"
	 * and a hidden nudge gives show() and true. The type "cover" hides the nudge if it is visible
	 * and returns false.
	 */
	private boolean updateNudgeVisibility(final String screenType, final BasicNudge nudge, final boolean show) {
		boolean nudgeShown = false;

		if (show && isNudgeContentType(screenType)) {
			if (!nudge.isVisible()) {
				nudge.show();
				nudgeShown = true;
			}
		} else {
			if (nudge.isVisible()) {
				nudge.hideWithoutCloseCallback();
			}
		}

		return nudgeShown;
	}

	/**
	 * Unlike refreshNudges, this ignores the active flags and only updates visibility.
	 */
	void updateAllNudges(final String contentType) {
		updateNudgeVisibility(contentType, tutorialNudge, shouldShowTutorial());
		updateNudgeVisibility(contentType, feedbackNudge, shouldShowFeedbackNudge());
	}

	/**
	 * Matches the three types without regard to case. A null screenType throws here.
	 */
	private boolean isNudgeContentType(String screenType) {
		return screenType.equalsIgnoreCase("section") || screenType.equalsIgnoreCase("article") || screenType.equalsIgnoreCase("package");
	}

	/**
	 * If the flag is set, for example after restoreState, the tutorial is launched instead of the
	 * nudge being updated.
	 */
	private void updateTutorialNudge(String screenType) {
		if (tutorialActive) {
			launchTutorial();
		} else {
			updateNudgeVisibility(screenType, tutorialNudge, shouldShowTutorial());
		}
	}

	/**
	 * Eligible only while the user has neither taken nor ignored the tutorial.
	 */
	private boolean shouldShowTutorial() {
		final HideableComponentsDataManager manager = HideableComponentsDataManager.getInstance();
		final boolean hasTutorialBeenTaken = manager.hasTakenTutorial();
		final boolean alreadyIgnored = manager.hasIgnoredTutorial();
		return !hasTutorialBeenTaken && !alreadyIgnored;
	}

	/**
	 * Shows the feedback dialog if feedback is active, otherwise updates the feedback
	 * nudge's visibility for the given screen type.
	 */
	private void updateFeedbackNudge(String screenType) {
		if (!feedbackActive) {
			updateNudgeVisibility(screenType, feedbackNudge, shouldShowFeedbackNudge());
		} else {
			showFeedbackDialog();
		}
	}

	private boolean shouldShowFeedbackNudge() {
		final HideableComponentsDataManager manager = HideableComponentsDataManager.getInstance();

		boolean shouldShow;
		boolean forceToShow = manager.isFeedbackNudgeForcedToShow();

		// The forced debug flag overrides every other condition. Otherwise all four checks must
		// pass, and they are evaluated left to right.
		if (forceToShow) {
			shouldShow = true;
		} else {
			shouldShow = TurnerApplication.remoteConfig().isShowFeedbackNudgeEnabled()
							&& TurnerApplication.network().isConnected()
							&& isFeedbackNudgeDue() && !manager.hasUserInteractedWithFeedback();
		}

		return shouldShow;
	}

	/**
	 * Determines whether the configured number of days has passed since the last saved update.
	 */
	private boolean isFeedbackNudgeDue() {
		final int daysDue = TurnerApplication.remoteConfig().getDayToShowFeedbackNudgeAfterUpdate();

		final long millisSinceUpdate = System.currentTimeMillis() - AppDataManager.getInstance()
						.getLastSavedUpdateTime();
		// toDays truncates. For example, 47 hours since the update gives 1 day, which is not yet
		// due when the config asks for 2.
		final long daysSinceUpdate = TimeUnit.MILLISECONDS.toDays(millisSinceUpdate);

		return daysSinceUpdate >= daysDue;
	}

	private void setupNudges() {
		setupTutorialNudge();
		setupFeedbackNudge();
	}

	private void setupTutorialNudge() {
		if (shouldShowTutorial()) {
			AdobeAnalyticsHelper.trackTutorialAction("newsstand.tutorialShown");
			tutorialNudge.getCloseButton().setContentDescription(activity.getString(R.string.accessibility_tutorial_nudge_close_btn));
			// Closing the nudge records it as ignored; its action starts the tutorial.
			tutorialNudge.setOnCloseListener(() -> recordTutorialIgnored());
			tutorialNudge.setOnNudgeActionListener(() -> activateTutorial());
		}
	}

	private void setupFeedbackNudge() {
		if (shouldShowFeedbackNudge()) {
			feedbackNudge.getCloseButton().setContentDescription(activity.getString(R.string.accessibility_feedback_nudge_close_btn));
			feedbackNudge.setOnCloseListener(() -> recordFeedbackInteraction());
			feedbackNudge.setOnNudgeActionListener(() -> activateFeedbackDialog());
		}
	}

	/**
	 * The guard lets both updateTutorialNudge and activateTutorial call this. recordTutorialTaken
	 * clears the flag, so each activation launches the tutorial once.
	 */
	private void launchTutorial() {
		// only launch the tutorial if it's active
		if (tutorialActive) {
			final Intent intent = new Intent(activity, TutorialActivity.class);
			activity.startActivity(intent);
			recordTutorialTaken();
		}
	}

	private void completeFeedbackDialog() {
		feedbackActive = false;
		HideableComponentsDataManager.getInstance().setUserInteractedWithFeedback(true);
	}

	private void recordFeedbackInteraction() {
		feedbackActive = false;
		HideableComponentsDataManager.getInstance().setUserInteractedWithFeedback(true);
	}

	/**
	 * A dialog instance is created just to get its tag. If a dialog with that tag is already
	 * visible, no second one is shown, but completion is still recorded and the flag cleared.
	 */
	private void showFeedbackDialog() {
		if (feedbackActive) {
			final FeedbackModalDialog feedbackDialog = new FeedbackModalDialog();
			final boolean isFeedbackModalVisible = DialogManager.getInstance().isComponentVisible(activity.getFragmentManager(), feedbackDialog.getUniqueTag());
			// ensure the modal is not already shown
			if (!isFeedbackModalVisible) {
				feedbackDialog.show(activity.getFragmentManager(), feedbackDialog.getUniqueTag());
			}
			completeFeedbackDialog();
		}
	}

	private void recordTutorialIgnored() {
		tutorialActive = false;
		HideableComponentsDataManager.getInstance().setHasIgnoredTutorial(true);
	}

	private void recordTutorialTaken() {
		tutorialActive = false;
		HideableComponentsDataManager.getInstance().setHasTakenTutorial(true);
	}

	/**
	 * The nudge is hidden first, then the flag is set, because launchTutorial only acts while the
	 * flag is true.
	 */
	private void activateTutorial() {
		tutorialNudge.hide();
		tutorialActive = true;
		launchTutorial();
	}

	private void activateFeedbackDialog() {
		feedbackNudge.hide();
		feedbackActive = true;
		showFeedbackDialog();
	}

	private void setFeedbackActive(boolean active) {
		feedbackActive = active;
	}

	private void setTutorialActive(boolean active) {
		tutorialActive = active;
	}

	/**
	 * These keys must match the ones read in restoreState.
	 */
	void saveState(Bundle outState) {
		outState.putBoolean("IS_FEEDBACK_ACTIVE_KEY", feedbackActive);
		outState.putBoolean("IS_TUTORIAL_ACTIVE_KEY", tutorialActive);
	}

	/**
	 * Feedback is handled before the tutorial. Both steps check their active flag before updating
	 * visibility.
	 */
	void refreshNudges(final String contentType) {
		updateFeedbackNudge(contentType);
		updateTutorialNudge(contentType);
	}

	void restoreState(Bundle savedInstanceState) {
		// A missing key reads as false, so a bundle saved without these keys leaves both nudges
		// inactive.
		setFeedbackActive(savedInstanceState.getBoolean("IS_FEEDBACK_ACTIVE_KEY"));
		setTutorialActive(savedInstanceState.getBoolean("IS_TUTORIAL_ACTIVE_KEY"));
	}

	/**
	 * These static entry points let other code trigger the private close and action handlers.
	 */
	public static void dismissFeedbackNudge(NudgeManagementHelper helper) {
		helper.recordFeedbackInteraction();
	}

	public static void onTutorialNudgeClose(NudgeManagementHelper helper) {
		helper.recordTutorialIgnored();
	}

	public static void onTutorialNudgeAction(NudgeManagementHelper helper) {
		helper.activateTutorial();
	}

	public static void onFeedbackNudgeAction(NudgeManagementHelper helper) {
		helper.activateFeedbackDialog();
	}
}

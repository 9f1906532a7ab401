/*
 * Covers the app's dialog fragments, a feedback nudge, the feedback screen and the debug screens,
 * mostly on DialogsTestController. setUp builds that activity and runs the main looper for 200 ms.
 * The helpers find a dialog by the unique tag of its HideableComponentType once the looper and
 * pending fragment transactions have run, click a view inside it, and take the next activity
 * started from the application. The tests set flags through DialogManager and
 * HideableComponentsDataManager, or show dialogs directly. They then check which dialogs are
 * present, which activities start and which stored values change. ShadowDexFile is registered as a
 * Robolectric shadow for this class.
 */
package uk.co.tellelio.kindlefire.ui.components;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.prefs.user.FontDataManager;
import uk.co.tellelio.kindlefire.ui.components.dialogs.BaseDialogFragment;
import uk.co.tellelio.kindlefire.ui.components.dialogs.FeedbackModalDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.FontSizeDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.NotEnoughStorageDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.SubscriptionNowActiveDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.support.DialogsTestController;
import uk.co.tellelio.kindlefire.ui.components.nudges.NudgeTestActivity;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.editioncarousel.debug.TypographyDemoActivity;
import uk.co.tellelio.kindlefire.ui.prefs.AppScreensTestSupport;
import uk.co.tellelio.kindlefire.ui.prefs.FeedbackActivity;
import uk.co.tellelio.kindlefire.ui.prefs.FeedbackFragment;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.BasicNudge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's dialogs as DialogManager and HideableComponentsDataManager rule them, shown on the
 * dialogs test screen; the feedback screen and dialogs; the debug screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDexFile.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsAndDebugScreensTest {
    /**
     * Kept so that the rotation test can send a configuration change to the same activity.
     */
    private ActivityController<DialogsTestController> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppScreensTestSupport.start();
        controller = Robolectric.buildActivity(DialogsTestController.class).setup();
        activity = controller.get();
        // The reader library's first size check of the new screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private DialogFragment shown(HideableComponentType type) {
        // Running the looper and then the pending transactions makes the lookup see every show and
        // dismiss so far; null means the dialog is absent or already dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        // The cast takes every tag used here to belong to a DialogFragment.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(type.getUniqueTag());
    }

    private void click(HideableComponentType type, int id) {
        // The dialog must be showing, because shown returns null otherwise and this call then
        // fails.
        shown(type).getDialog().findViewById(id).performClick();
        // Runs what the click posted, such as a dismissal or a follow-up dialog, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next() {
        // Starts made through the application are recorded on its shadow, and each call takes the
        // oldest one off the queue.
        return shadowOf(TurnerApplication.getInstance()).getNextStartedActivity();
    }

    private void show(BaseDialogFragment dialog) {
        // Shows the dialog under its own unique tag, the same tag that shown looks up.
        dialog.show(activity.getFragmentManager(), dialog.getUniqueTag());
    }

    @Test
    public void goOnlineAndWelcomeDialogsShowAsFlaggedOnceAndComeBackAfterRotation() {
        HideableComponentsDataManager flags = HideableComponentsDataManager.getInstance();
        // With the flag false, displayGoOnlineDialog adds no dialog.
        flags.setShouldDisplayGoOnlineDlg(false);
        DialogManager.getInstance().displayGoOnlineDialog(activity);
        assertNull(shown(HideableComponentType.GO_ONLINE_DIALOG));

        flags.setShouldDisplayGoOnlineDlg(true);
        DialogManager.getInstance().displayGoOnlineDialog(activity);
        DialogFragment goOnline = shown(HideableComponentType.GO_ONLINE_DIALOG);
        assertNotNull(goOnline);
        // Calling display again while the dialog shows leaves the same fragment in place instead
        // of adding a second one.
        DialogManager.getInstance().displayGoOnlineDialog(activity);
        assertSame(goOnline, shown(HideableComponentType.GO_ONLINE_DIALOG));

        // The screen turns: the activity handles it and the reader library waits for the new size.
        RuntimeEnvironment.setQualifiers("+land");
        // After the change to landscape, the dialog is present again under the same tag but as a
        // new fragment instance.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DialogFragment afterRotation = shown(HideableComponentType.GO_ONLINE_DIALOG);
        assertNotNull(afterRotation);
        assertNotSame(goOnline, afterRotation);

        // The primary action dismisses the go-online dialog.
        click(HideableComponentType.GO_ONLINE_DIALOG, R.id.primary_action);
        assertNull(shown(HideableComponentType.GO_ONLINE_DIALOG));

        flags.setShouldDisplayWelcomeUpdateDialog();
        DialogManager.getInstance().displayWelcomeUpdateDialog(activity);
        click(HideableComponentType.WELCOME_UPDATE_DIALOG, R.id.action);
        assertNull(shown(HideableComponentType.WELCOME_UPDATE_DIALOG));
        assertTrue(flags.hasDismissedWecomeUpdateDialog());
        // Once the dialog is dismissed, display shows nothing again, because the dismissal is
        // stored in the flags.
        DialogManager.getInstance().displayWelcomeUpdateDialog(activity);
        assertNull(shown(HideableComponentType.WELCOME_UPDATE_DIALOG));
    }

    @Test
    public void subscriptionStorageAndFontSizeDialogsDoTheirActionAndClose() {
        // These three dialogs are shown directly, not through DialogManager.
        show(new SubscriptionNowActiveDialog());
        click(HideableComponentType.SUBSCRIPTION_NOW_ACTIVE_DIALOG, R.id.continue_primary_action);
        assertNull(shown(HideableComponentType.SUBSCRIPTION_NOW_ACTIVE_DIALOG));
        // Continue closes the dialog and opens the edition carousel.
        assertEquals(EditionCarouselActivity.class.getName(), next().getComponent().getClassName());

        show(new NotEnoughStorageDialog());
        // Manage editions closes the dialog and opens the settings screen.
        click(HideableComponentType.NOT_ENOUGH_STORAGE_DIALOG, R.id.manage_editions_primary_action);
        assertNull(shown(HideableComponentType.NOT_ENOUGH_STORAGE_DIALOG));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());

        show(new FontSizeDialog());
        ListView sizes = (ListView) shown(HideableComponentType.FONT_SIZE_DIALOG).getDialog().findViewById(R.id.dialogList);
        // Clicks row 4, the fifth entry, which the next assertion expects to set the font size to
        // exactly 1.25 (delta 0).
        sizes.performItemClick(sizes.getAdapter().getView(4, null, sizes), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.25f, FontDataManager.getInstance().getCurrentFontSize(), 0f);
        // Picking a size also closes the dialog.
        assertNull(shown(HideableComponentType.FONT_SIZE_DIALOG));
    }

    @Test
    public void feedbackModalLeadsToTheSatisfiedOrTheDissatisfiedDialog() {
        show(new FeedbackModalDialog());
        // The happy button closes the modal, and the satisfied dialog clicked next must be showing
        // in its place.
        click(HideableComponentType.FEEDBACK_MODAL_DIALOG, R.id.happy_feedback_button);
        assertNull(shown(HideableComponentType.FEEDBACK_MODAL_DIALOG));
        click(HideableComponentType.FEEDBACK_SATISFIED_DIALOG, R.id.primary_action);
        // The satisfied action opens the market details URI for this package.
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());
        assertNull(shown(HideableComponentType.FEEDBACK_SATISFIED_DIALOG));

        show(new FeedbackModalDialog());
        click(HideableComponentType.FEEDBACK_MODAL_DIALOG, R.id.unhappy_feedback_button);
        click(HideableComponentType.FEEDBACK_DISSATISFIED_DIALOG, R.id.primary_action);
        // The dissatisfied action starts an intent that carries the email intent in EXTRA_INTENT,
        // so the action check is made on the inner intent.
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertNull(shown(HideableComponentType.FEEDBACK_DISSATISFIED_DIALOG));
    }

    @Test
    public void feedbackNudgeButtonsReachItsActionAndCloseListeners() {
        // The nudge is inflated from the feedback layout with the test activity as its context.
        BasicNudge nudge = new BasicNudge(activity, R.layout.nudge_feedback);
        List<String> heard = new ArrayList<>();
        nudge.setOnNudgeActionListener(() -> heard.add("action"));
        nudge.setOnCloseListener(() -> heard.add("close"));

        nudge.findViewById(R.id.action_button).performClick();
        nudge.getCloseButton().performClick();
        // Each button reaches its own listener once, action first and then close.
        assertEquals(Arrays.asList("action", "close"), heard);
    }

    @Test
    public void feedbackScreenEmailsTheSupportTeamAndGoesBack() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Fragment fragment = feedback.getFragmentManager().findFragmentById(R.id.fragment);
        // The email button is found on the fragment by its key, and the started intent again
        // carries the SENDTO intent in EXTRA_INTENT.
        AppScreensTestSupport.clickButton((FeedbackFragment) fragment, "email_feedback");
        assertEquals(Intent.ACTION_SENDTO, next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        // The back button finishes the feedback screen.
        feedback.findViewById(R.id.back_button).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void debugScreensOpenAndShowTheirContent() {
        // start only records an intent on the calling activity; the test builds the typography
        // screen from that recorded intent.
        TypographyDemoActivity.start(activity);
        Activity typography = Robolectric.buildActivity(TypographyDemoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertNotNull(typography.findViewById(android.R.id.content));

        NudgeTestActivity nudges = Robolectric.buildActivity(NudgeTestActivity.class).setup().get();
        // The nudge screen shows 50 tabs.
        assertEquals(50, ((TabLayout) nudges.findViewById(R.id.tab_layout)).getTabCount());

        ListView dialogs = (ListView) activity.findViewById(R.id.listView);
        // The list items are class names; the loop keeps the last index that matches the modal and
        // leaves -1 if none does.
        int feedbackModal = -1;
        for (int i = 0; i < dialogs.getAdapter().getCount(); i++)
            if (dialogs.getAdapter().getItem(i).equals(FeedbackModalDialog.class.getName()))
                feedbackModal = i;
        // Clicking the modal's row must show it under its type's tag.
        dialogs.performItemClick(dialogs.getAdapter().getView(feedbackModal, null, dialogs), feedbackModal, feedbackModal);
        assertNotNull(shown(HideableComponentType.FEEDBACK_MODAL_DIALOG));
    }
}

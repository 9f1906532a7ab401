/*
 * Robolectric tests of the reader's font size dialog, its tutorial and feedback nudges, and the
 * tutorial activity. setUp sets the remote config key dayToShowFeedbackNudgeAfterUpdate to 7 and
 * fetches the edition. Each test opens readers through ReaderScreens and calls idle() after every
 * action, so delayed main-thread work runs before the assertions. Dialogs are found among the
 * activity's fragments, and started activities through the reader's shadow. Several tests open a
 * second reader on the same edition to check that a choice or a dismissed nudge lasts beyond the
 * first activity.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.WebView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ReaderScreens;
import uk.co.tellelio.kindlefire.prefs.user.FontDataManager;
import uk.co.tellelio.kindlefire.ui.components.dialogs.FeedbackModalDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.FontSizeDialog;
import uk.co.tellelio.kindlefire.ui.tutorial.LastSlideTutorialFragment;
import uk.co.tellelio.kindlefire.ui.tutorial.TutorialActivity;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.BasicNudge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's font size dialog, its tutorial and feedback nudges and the tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderFontNudgesAndTutorialTest {
    private Document edition;

    /**
     * At 7 the feedback nudge is not yet due, as the first check of the feedback test expects.
     * That test lowers the value to 0.
     */
    @Before
    public void download() throws Exception {
        // The default (the test class's tests share the remote config's values).
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("dayToShowFeedbackNudgeAfterUpdate", "7"));
        edition = ReaderScreens.edition();
    }

    private static void idle() {
        // Advances the main looper's clock by two seconds and runs every task due by then,
        // including delayed ones and not only those already pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theFontDialogOffersFiveSizesRerendersThePagesAndKeepsTheChoice() {
        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        ReaderScreens.pages(reader).setPageNumber(1, true);
        WebView article = ReaderScreens.finishLoading(reader);

        // Opens the font dialog from the toolbar button. The loop below keeps the last
        // FontSizeDialog among the fragments.
        reader.findViewById(R.id.font_btn).performClick();
        idle();
        FontSizeDialog dialog = null;
        for (Fragment fragment : reader.getFragmentManager().getFragments())
            if (fragment instanceof FontSizeDialog)
                dialog = (FontSizeDialog) fragment;
        ListView sizes = dialog.getView().findViewById(R.id.dialogList);
        assertEquals(5, sizes.getAdapter().getCount());
        // Position 4 is the last of the five sizes, and the checks below expect it to be 1.25.
        sizes.performItemClick(null, 4, 4);
        idle();

        assertEquals(1.25f, FontDataManager.getInstance().getCurrentFontSize(), 0f);
        // The open article is sent a script ending in a call with 1.25.
        assertTrue(shadowOf(article).getLastEvaluatedJavascript().endsWith("})(1.25);"));
        // Kept where every reader's pages read it when they start.
        assertEquals(1.25f, com.altero.pugpig.app.Application.preferences().getFloat("fontSize", 0), 0f);
    }

    @Test
    public void theTutorialNudgeOpensTheTutorialWhichPagesToItsLastSlideAndIsNotOfferedAgain() {
        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        idle();
        BasicNudge nudge = reader.findViewById(R.id.tutorial_nudge);
        // On a first reader the tutorial nudge shows, while the feedback nudge does not, since at
        // 7 it is not yet due.
        assertTrue(nudge.isVisible());
        assertFalse(((BasicNudge) reader.findViewById(R.id.feedback_nudge)).isVisible());

        nudge.findViewById(R.id.action_button).performClick();
        idle();
        // The action button only asks for TutorialActivity to start. The test then builds the
        // activity itself from that intent.
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ViewPager slides = tutorial.findViewById(R.id.pager);
        // Five clicks on the right arrow go from slide 0 to slide 5, the last, where the arrow is
        // hidden.
        for (int i = 0; i < 5; i++) {
            tutorial.findViewById(R.id.right_arrow).performClick();
            idle();
        }
        assertEquals(5, slides.getCurrentItem());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.right_arrow).getVisibility());
        // Takes the fragment at the index of the pager's last child as the last slide. Its primary
        // action finishes the tutorial.
        LastSlideTutorialFragment last = (LastSlideTutorialFragment) tutorial.getSupportFragmentManager().getFragments().get(slides.getChildCount() - 1);
        last.getView().findViewById(R.id.primary_action).performClick();
        assertTrue(tutorial.isFinishing());

        // Once the tutorial has been completed, a new reader on the same edition no longer offers
        // the tutorial nudge.
        EditionReaderActivity later = ReaderScreens.openReader(edition, null).get();
        idle();
        assertFalse(((BasicNudge) later.findViewById(R.id.tutorial_nudge)).isVisible());
    }

    @Test
    public void aClosedTutorialNudgeIsNotOfferedAgain() {
        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        idle();
        ((BasicNudge) reader.findViewById(R.id.tutorial_nudge)).getCloseButton().performClick();
        idle();
        // Closing hides the nudge now, and a fresh reader on the same edition does not show it
        // either.
        assertFalse(((BasicNudge) reader.findViewById(R.id.tutorial_nudge)).isVisible());
        assertFalse(((BasicNudge) ReaderScreens.openReader(edition, null).get().findViewById(R.id.tutorial_nudge)).isVisible());
    }

    @Test
    public void theFeedbackNudgeShowsOnceDueAndOnlineAndOpensTheFeedbackDialog() {
        // At 7 days the nudge is not yet due.
        EditionReaderActivity notYetDue = ReaderScreens.openReader(edition, null).get();
        idle();
        assertFalse(((BasicNudge) notYetDue.findViewById(R.id.feedback_nudge)).isVisible());

        // Lowering the delay to 0 makes the nudge due for the next reader.
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("dayToShowFeedbackNudgeAfterUpdate", "0"));
        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        idle();
        BasicNudge nudge = reader.findViewById(R.id.feedback_nudge);
        assertTrue(nudge.isVisible());
        nudge.findViewById(R.id.action_button).performClick();
        idle();
        // Becomes true if any fragment on the reader is a FeedbackModalDialog.
        boolean dialogShown = false;
        for (Fragment fragment : reader.getFragmentManager().getFragments())
            dialogShown |= fragment instanceof FeedbackModalDialog;
        assertTrue(dialogShown);

        // After the nudge has been used once, a later reader does not show it again, even though
        // it is still due.
        EditionReaderActivity later = ReaderScreens.openReader(edition, null).get();
        idle();
        assertFalse(((BasicNudge) later.findViewById(R.id.feedback_nudge)).isVisible());
    }
}

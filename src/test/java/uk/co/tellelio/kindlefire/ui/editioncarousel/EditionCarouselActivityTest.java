/*
 * Robolectric tests of EditionCarouselActivity against the feed server that setUp starts before
 * every test. Most tests start the activity through startFromLauncher, which waits until the
 * picker holds all five TITLES and the last one's cell is built. They then find a cell with cellOf
 * and act on its ManageEditionButton. The download tests first register StatFs figures that give
 * room or none, and they watch the edition's state through a StateRecorder or assert that it stays
 * 0. The offline test removes the active network instead.
 */
package uk.co.tellelio.kindlefire.ui.editioncarousel;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.ui.TurnerDocumentLinearPicker;
import com.altero.pugpig.util.Dictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the launcher's edition carousel lists the feed's editions and downloads them. */
@RunWith(RobolectricTestRunner.class)
public class EditionCarouselActivityTest {
    /**
     * Edition names in the order the picker must list them, newest first. The download tests use
     * index 1 for the edition with uuid 2024-01-04 and index 3 for the one with 2024-01-02.
     */
    private static final String[] TITLES = { "Friday 5 January", "Thursday 4 January", "Wednesday 3 January",
            "Tuesday 2 January", "Saturday 30 December: Magazine" };

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startFeedServer();
    }

    /**
     * The intent carries ACTION_MAIN and CATEGORY_LAUNCHER, as a home-screen launch does, with the
     * component set explicitly so that Robolectric builds this activity.
     */
    private EditionCarouselActivity startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClass(RuntimeEnvironment.getApplication(), EditionCarouselActivity.class);
        EditionCarouselActivity carousel = Robolectric.buildActivity(EditionCarouselActivity.class, launcher).setup().get();
        TurnerDocumentLinearPicker picker = carousel.findViewById(R.id.edition_picker);
        // Loading is asynchronous, so this waits for the full document list and also for the last
        // title's cell, which makes sure the cells exist and not only the data.
        AppTestSupport.waitFor(() -> picker.documents() != null && picker.documents().size() == TITLES.length
                && cellOf(picker, TITLES[TITLES.length - 1]) != null);
        return carousel;
    }

    /** The cover cell (cover, title and manage button) that shows the title. */
    private static ViewGroup cellOf(View view, String title) {
        // Depth-first search. For each child, a direct TextView child showing the title matches
        // only if the same group also holds a view tagged ManageEditionButton somewhere below it.
        // Otherwise the search descends into that child before trying its siblings. It returns
        // null when nothing matches or the view is not a group.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && title.equals(((TextView) child).getText().toString())
                        && group.findViewWithTag("ManageEditionButton") != null)
                    return group;
                ViewGroup found = cellOf(child, title);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Records each state an edition goes through. */
    public static class StateRecorder {
        final List<Integer> states = new ArrayList<>();

        /**
         * Called for each change of the key the recorder is registered on. It reads the document's
         * state at that moment, so the list keeps the order and any repeats.
         */
        public void observeValueForKeyPath(String path, Object object, Dictionary changes, Object context) {
            states.add(((Document) object).state());
        }
    }

    @Test
    public void startListsTheFeedsEditionsNewestFirst() {
        EditionCarouselActivity carousel = startFromLauncher();

        // Checks that the app's AppDelegate is the pugpig application delegate once the activity
        // has started.
        assertTrue(Application.delegate() instanceof AppDelegate);
        TurnerDocumentLinearPicker picker = carousel.findViewById(R.id.edition_picker);
        List<String> names = new ArrayList<>();
        for (Object document : picker.documents())
            names.add(((Document) document).name());
        assertEquals(java.util.Arrays.asList(TITLES), names);
        for (String title : TITLES)
            assertNotNull(title, cellOf(picker, title));

        // Content that becomes available for an edition the carousel doesn't list changes no cell.
        picker.onContentAvailable((Document) new Document().initWithUuid("2020-01-01", new Date()));
        // Runs whatever onContentAvailable posted. Nothing is asserted afterwards, so the test
        // only requires that handling an unlisted uuid does not throw.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineTheCarouselAsksToGoOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // As on a device that has not been online since it was installed.
        HideableComponentsDataManager.getInstance().setShouldDisplayGoOnlineDlg(true);

        // Built without the launcher intent. Idling afterwards lets the dialog fragment be added
        // before the lookup.
        EditionCarouselActivity carousel = Robolectric.buildActivity(EditionCarouselActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Fragment dialog = carousel.getFragmentManager().findFragmentByTag(HideableComponentType.GO_ONLINE_DIALOG.getUniqueTag());
        assertNotNull(dialog);
        assertTrue(dialog.isAdded());
    }

    @Test
    public void theDownloadControlDownloadsTheEditionWithProgressUntilReady() {
        // Registers 1<<20 (1,048,576) blocks as total, free and available on the root path, so the
        // free-space check before the download passes.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        EditionCarouselActivity carousel = startFromLauncher();
        TurnerDocumentLinearPicker picker = carousel.findViewById(R.id.edition_picker);
        Document edition = DocumentManager.sharedManager().documentWithUuid("2024-01-04");
        // The edition is not downloaded at the start. Observing begins before the click, so every
        // state change from the download is recorded.
        assertEquals(0, edition.state());
        StateRecorder states = new StateRecorder();
        edition.addObserver(states, "state", 0, null);

        Button manage = (Button) cellOf(picker, TITLES[1]).findViewWithTag("ManageEditionButton");
        manage.performClick();
        // Waits for state 5. The assertion below then requires that state 3 was passed through on
        // the way, and prints the recorded list in its message if not.
        AppTestSupport.waitFor(() -> edition.state() == 5);

        assertTrue(states.states.toString(), states.states.contains(3));
        assertEquals(carousel.getString(R.string.manage_edition_button_read), manage.getText().toString());
    }

    @Test
    public void tooLittleFreeSpaceRaisesTheNotEnoughStorageDialog() {
        // Same total of 1<<20 blocks, but zero free and zero available, so the download must be
        // refused.
        ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
        EditionCarouselActivity carousel = startFromLauncher();
        TurnerDocumentLinearPicker picker = carousel.findViewById(R.id.edition_picker);
        Document edition = DocumentManager.sharedManager().documentWithUuid("2024-01-02");

        cellOf(picker, TITLES[3]).findViewWithTag("ManageEditionButton").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(carousel.getFragmentManager().findFragmentByTag(HideableComponentType.NOT_ENOUGH_STORAGE_DIALOG.getUniqueTag()));
        // The edition is still at state 0, so the refusal started no download.
        assertEquals(0, edition.state());
    }
}

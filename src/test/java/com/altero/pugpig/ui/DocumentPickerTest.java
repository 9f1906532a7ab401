/*
 * Tests the linear and grid edition pickers over the feed's editions, one of them downloaded. show
 * lays a picker out in an activity at 1200x800 and registers a Carousel both as action target for
 * control event 2 and as delegate, all before setting the documents. It idles the main looper
 * after layout and again after setDocuments, so the views are added before the tests read them.
 * The Carousel records the view each document gets and the edition selected when the action fires.
 * The last test checks that a snapped picker stores its edition in user defaults and that a new
 * picker focuses it again.
 */
package com.altero.pugpig.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.util.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edition pickers on the feed's editions, one of them downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentPickerTest {
    /** Keeps the view each document gets, and what was picked, as the carousel does. */
    public static class Carousel implements DocumentPickerDelegate {
        /**
         * Filled by documentPickerDidAddControlsForDocument, one entry per edition the picker
         * shows.
         */
        final HashMap<Document, View> views = new HashMap<Document, View>();
        Document picked;

        public void documentPickerDidAddControlsForDocument(AbstractDocumentPicker picker, Document document, View view) {
            views.put(document, view);
        }

        public void documentPickerDidRefreshDocument(AbstractDocumentPicker picker, Document document, View view) {
        }

        public boolean documentPickerDidRemoveDocument(AbstractDocumentPicker picker, Document document, View view) {
            return true;
        }

        public void documentPickerWillRenderDocument(AbstractDocumentPicker picker, Document document, View view, float offset) {
        }

        /**
         * Called by name as the action for control event 2. The two picker types are handled
         * separately because each declares its own selectedDocument.
         */
        public void pickDocument(Object picker) {
            picked = picker instanceof DocumentLinearPicker ? ((DocumentLinearPicker) picker).selectedDocument() : ((DocumentGridPicker) picker).selectedDocument();
        }
    }

    private Activity activity;
    private Document downloaded;
    private ArrayList<Document> editions;

    @Before
    public void downloadOne() throws Exception {
        // Downloaded first, so the document list fetched next includes this edition in its
        // downloaded state.
        downloaded = DownloadedEdition.download("2024-01-05");
        editions = DocumentManager.sharedManager().documents();
        activity = DownloadedEdition.activity();
    }

    private Carousel show(FrameLayout picker) {
        Carousel carousel = new Carousel();
        activity.setContentView(picker, new FrameLayout.LayoutParams(1200, 800));
        // Runs the layout posted to the main looper before the picker is given its target and
        // delegate.
        shadowOf(Looper.getMainLooper()).idle();
        ((Control) picker).addActionForControlEvents(carousel, "pickDocument", 2);
        if (picker instanceof DocumentLinearPicker)
            ((DocumentLinearPicker) picker).setDelegate(carousel);
        else
            ((DocumentGridPicker) picker).setDelegate(carousel);
        ((AbstractDocumentPicker) picker).setDocuments(editions);
        // Lets the picker add and lay out the views for the new documents, which calls the
        // delegate for each one.
        shadowOf(Looper.getMainLooper()).idle();
        return carousel;
    }

    /** Each edition shows its cover, its title and a button for its state; a tap picks it. */
    private void checkShowsAndPicks(FrameLayout picker) {
        Carousel carousel = show(picker);
        // One view per edition, so no edition was skipped or added twice.
        assertEquals(editions.size(), carousel.views.size());
        final View ready = carousel.views.get(downloaded);
        // The cover loads asynchronously; the wait ends once the image view tagged 2 holds a
        // bitmap.
        ReaderTestSupport.waitFor(() -> ((ImageView) ready.findViewWithTag(2)).getDrawable() instanceof BitmapDrawable);
        for (Document edition : editions) {
            View view = carousel.views.get(edition);
            // An edition with no name shows empty text.
            assertEquals(edition.name() == null ? "" : edition.name(), ((TextView) view.findViewWithTag(3)).getText().toString());
            String button = ((Button) view.findViewWithTag(4)).getText().toString();
            // Expected label: "Read" for state 5, the state a finished download reaches; otherwise
            // "Buy" if the edition needs authorisation, else "Download". The uuid is the failure
            // message, so a mismatch names the edition.
            assertEquals(edition.uuid(), edition.state() == 5 ? "Read" : edition.requiresAuthorisation() ? "Buy" : "Download", button);
        }

        // Clicking the downloaded edition's view tagged 1 fires control event 2, which reaches
        // pickDocument.
        view(ready, 1).performClick();
        assertSame(downloaded, carousel.picked);
    }

    private static View view(View container, int tag) {
        return container.findViewWithTag(tag);
    }

    @Test
    public void linearPickerShowsTheEditionsAndReportsThePickedOne() {
        checkShowsAndPicks(new DocumentLinearPicker(activity));
    }

    @Test
    public void gridPickerShowsTheEditionsAndReportsThePickedOne() {
        checkShowsAndPicks(new DocumentGridPicker(activity));
    }

    @Test
    public void linearPickerRemembersTheEditionItSettledOn() {
        DocumentLinearPicker picker = new DocumentLinearPicker(activity);
        show(picker);
        // Snapping to index 2 without animation and then ending deceleration (no scroll view
        // needed) makes the picker settle and store its edition.
        picker.setShouldSnap(true);
        picker.snapToIssue(2, false);
        picker.scrollViewDidEndDecelerating(null);
        // The stored value is the edition's uniqueName under "KGDocumentPickerSelectedDocument".
        assertEquals(editions.get(2).uniqueName(), new UserDefaults().stringForKey("KGDocumentPickerSelectedDocument"));

        DocumentLinearPicker reopened = new DocumentLinearPicker(activity);
        show(reopened);
        // A new picker reads the stored name back and focuses the same index, 2.
        assertEquals(2, reopened.focusedIdx());
    }
}

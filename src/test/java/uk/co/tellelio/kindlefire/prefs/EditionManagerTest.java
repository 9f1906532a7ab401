/*
 * Exercises EditionManager's edition housekeeping against the editions that a local feed server
 * supplies. Before each test the feed server starts and the edition carousel opens, so the app
 * loads the feed. Setup then waits until DocumentManager's shared instance knows the edition
 * "2023-12-30". One test adds documents with chosen dates and checks that removal by keep period
 * takes only the one past the period. The other makes sure "2024-01-05" has reached state 5 and
 * then follows the start chain from the carousel to the reader.
 */
package uk.co.tellelio.kindlefire.prefs;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: edition housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class EditionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DocumentManager documentManager;

    @Before
    public void startWithTheFeedsEditions() throws Exception {
        AppTestSupport.startFeedServer();
        Robolectric.buildActivity(EditionCarouselActivity.class).setup();
        documentManager = DocumentManager.sharedManager();
        // Waiting for a known feed edition makes sure the feed has been read before a test adds or
        // removes documents.
        AppTestSupport.waitFor(() -> documentManager.documentWithUuid("2023-12-30") != null);
    }

    private static Date daysAgo(int days) {
        // For example, daysAgo(15) is the current time minus 15 × 86,400,000 = 1,296,000,000 ms.
        return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
    }

    @Test
    public void editionsOlderThanTheChosenKeepPeriodAreRemoved() {
        // Sets the keep period to 14 days under the settings key that
        // removeEditionsOlderThanSelectedPeriod reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.settings_key_keep_issues_for), 14).commit();
        // At 15 days this document is past the 14-day period; the 10-day one added next is within
        // it.
        documentManager.addDocumentWithUuid("fifteen-days-old", daysAgo(15));
        documentManager.addDocumentWithUuid("ten-days-old", daysAgo(10));

        EditionManager.removeEditionsOlderThanSelectedPeriod(context);

        assertNull(documentManager.documentWithUuid("fifteen-days-old"));
        assertNotNull(documentManager.documentWithUuid("ten-days-old"));
        assertNotNull(documentManager.documentWithUuid("2023-12-30"));
        // The DocumentManager is shared, so the surviving test document is removed to keep it out
        // of other tests in the same process.
        documentManager.removeDocument(documentManager.documentWithUuid("ten-days-old"));
    }

    @Test
    public void todaysDownloadedEditionIsOpenedUntilItIsRead() {
        Document today = documentManager.documentWithUuid("2024-01-05");
        // If the edition is not yet in state 5, the delegate refreshes the documents and
        // downloads, and the test waits until that state is reached.
        if (today.state() != 5) {
            ((AppDelegate) Application.delegate()).refreshDocumentsAndDownload(true);
            AppTestSupport.waitFor(() -> documentManager.documentWithUuid("2024-01-05").state() == 5);
        }

        // Only the side effect is checked: the activity this call starts from the application.
        EditionManager.shouldOpenTodaysEdition();

        Intent carouselIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditionCarouselActivity.class.getName(), carouselIntent.getComponent().getClassName());
        // Building the carousel from the captured intent makes the carousel start the reader in
        // turn, so the open takes two hops.
        EditionCarouselActivity carousel = Robolectric.buildActivity(EditionCarouselActivity.class, carouselIntent).setup().get();
        Intent readerIntent = shadowOf(carousel).getNextStartedActivity();
        assertEquals(EditionReaderActivity.class.getName(), readerIntent.getComponent().getClassName());
    }
}

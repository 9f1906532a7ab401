package uk.co.tellelio.kindlefire.ui;

import android.content.Intent;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;

import static org.junit.Assert.assertTrue;

/** Job 3: MainActivity started with auto_download_flag refreshes the feed and downloads the newest edition. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void autoDownloadRefreshesTheFeedAndDownloadsTheMostRecentEdition() throws Exception {
        AppTestSupport.startFeedServer();
        // The app has started (the launcher's carousel) when the auto-download intent comes.
        Robolectric.buildActivity(EditionCarouselActivity.class).setup();
        DocumentManager documentManager = DocumentManager.sharedManager();
        AppTestSupport.waitFor(() -> documentManager.documentWithUuid("2024-01-05") != null);
        // The newest edition comes afresh from the feed, whatever an earlier test of this process did.
        Document earlier = documentManager.documentWithUuid("2024-01-05");
        documentManager.removeDocument(earlier);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("auto_download_flag", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        AppTestSupport.waitFor(() -> documentManager.documentWithUuid("2024-01-05") != null
                && documentManager.documentWithUuid("2024-01-05").state() == 5);
        assertTrue(documentManager.documentWithUuid("2024-01-04").state() != 3);
    }
}

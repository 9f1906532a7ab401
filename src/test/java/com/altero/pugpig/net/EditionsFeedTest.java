/*
 * Loads the sample editions feed into the shared DocumentManager and checks the documents it
 * makes: their order and fields, cover fetching, buy-link entries, reading back from file, and
 * feeds that fail. Every test class shares one library start, so documents that other tests add
 * stay in the manager; uuids() keeps only those whose uuid starts with "20".
 */
package com.altero.pugpig.net;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.util.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditionsFeedTest {
    private static ArrayList<String> uuids() {
        ArrayList<String> uuids = new ArrayList<String>();
        for (Document doc : DocumentManager.sharedManager().documents()) {
            if (doc.uuid().startsWith("20"))  // the feed's editions, not those other tests add
                uuids.add(doc.uuid());
        }
        return uuids;
    }

    @Test
    public void feedListsItsEditionsNewestFirstAndDropsDeletedOnes() throws Exception {
        ReaderTestSupport.initialise();
        DocumentManager manager = DocumentManager.sharedManager();
        // A dated document that the feed does not list; the expected list after loading leaves it
        // out.
        manager.addDocumentWithUuid("2023-12-29", new Date(0));

        ReaderTestSupport.loadFeed();

        assertEquals(Arrays.asList("2024-01-05", "2024-01-04", "2024-01-03", "2024-01-02", "2023-12-30"), uuids());
        Document friday = manager.documentWithUuid("2024-01-05");
        assertEquals("Friday 5 January", friday.name());
        assertEquals(new URL(ReaderTestSupport.baseUrl() + "editions/2024-01-05/content.xml"), friday.sourceURL());
        assertEquals("application/atom+xml", friday.sourceType());
        assertNotNull(friday.categoryWithScheme("http://schema.pugpig.com/download_size"));
        // Contrast with the buy-link edition further down, which does require authorisation.
        assertFalse(friday.requiresAuthorisation());
    }

    /**
     * Overwritten by each observer call, so it is the key path of the most recent notification
     * that decides its value.
     */
    private boolean coverArrived;

    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        coverArrived = keyPath.equals("coverImage");
    }

    @Test
    public void coverIsFetchedOnFirstAskAndObserversHearOfIt() throws Exception {
        ReaderTestSupport.loadFeed();
        Document doc = DocumentManager.sharedManager().documentWithUuid("2024-01-03");
        doc.addObserver(this, "coverImage", 0, null);

        // The first call starts the fetch, waitFor runs the looper until the observer has heard,
        // and the second call must then return the image.
        doc.coverImage();
        ReaderTestSupport.waitFor(() -> coverArrived);

        assertNotNull(doc.coverImage());
    }

    @Test
    public void editionOfferedByABuyLinkOnlyWaitsForPurchase() throws Exception {
        ReaderTestSupport.loadFeed();
        Document magazine = DocumentManager.sharedManager().documentWithUuid("2023-12-30");

        assertTrue(magazine.requiresAuthorisation());
        magazine.authoriseAndDownload();
        // State 7 holds straight after the call, with no looper run, so nothing is downloaded for
        // this edition.
        assertEquals(7, magazine.state());
    }

    @Test
    public void documentIsReadBackFromItsFileAfterARestart() throws Exception {
        ReaderTestSupport.loadFeed();
        Document saved = DocumentManager.sharedManager().documentWithUuid("2024-01-04");

        // A fresh Document read from the saved file's path must match the saved one field by
        // field.
        Document read = (Document) new Document().initWithContentsOfFile(saved.filePath());

        assertEquals(saved.uniqueName(), read.uniqueName());
        assertEquals(saved.name(), read.name());
        assertEquals(saved.issueDate(), read.issueDate());
        assertEquals(saved.sourceURL(), read.sourceURL());
        assertEquals(saved.sourceType(), read.sourceType());
        assertEquals(saved.categoryWithScheme("http://schema.pugpig.com/download_size"),
                read.categoryWithScheme("http://schema.pugpig.com/download_size"));

        // The file is named by uniqueName rather than the raw uuid, and reading it back must
        // restore the uuid with its colon, slash and space intact.
        Document odd = DocumentManager.sharedManager().addDocumentWithUuid("urn:x/5 January", new Date());
        odd.synchronize();
        assertEquals(new File(odd.filePath()).getName(), odd.uniqueName());
        assertEquals("urn:x/5 January", ((Document) new Document().initWithContentsOfFile(odd.filePath())).uuid());
    }

    @Test
    public void feedThatIsMissingOrNotAFeedAddsNothing() throws Exception {
        ReaderTestSupport.loadFeed();
        ArrayList<String> before = uuids();
        // One path that does not exist and one file that exists but is a stylesheet: both must
        // report 0 added, and the list must stay unchanged.
        for (String path : new String[] { "no-such-feed.xml", "editions/2024-01-05/style.css" }) {
            final int[] added = { -1 };
            // -1 means the callback has not run yet, since the count it reports can itself be 0.
            DocumentManager.sharedManager().addDocumentsFromOPDSFeedURL(new URL(ReaderTestSupport.baseUrl() + path), n -> added[0] = n);
            ReaderTestSupport.waitFor(() -> added[0] >= 0);
            assertEquals(0, added[0]);
        }
        assertEquals(before, uuids());
        assertNull(DocumentManager.sharedManager().documentWithUuid("2023-12-29"));
    }
}

/*
 * Downloads sample editions from the feed server with Document.authoriseAndDownload and checks
 * each source type's page count, titles, sections and page files on disk. The test itself observes
 * state and downloadProgress, so every change during a download is recorded. The states are
 * compared as numbers: 5 is where a successful download ends, 0 is back to Download, and 3 must be
 * the first state recorded.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.util.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditionDownloadTest {
    /**
     * Filled by observeValueForKeyPath and cleared at the start of each download, so the checks
     * see only that run.
     */
    private final ArrayList<Integer> states = new ArrayList<Integer>();
    private final ArrayList<Float> progress = new ArrayList<Float>();

    /**
     * Any key path other than "state" is taken as downloadProgress; this holds because only those
     * two paths are observed.
     */
    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        if (keyPath.equals("state"))
            states.add(((Document) object).state());
        else
            progress.add(((Document) object).downloadProgress());
    }

    /** Downloads the edition as the app does and waits until it is Ready or back to Download. */
    private Document download(Document doc) {
        states.clear();
        progress.clear();
        // Added before authoriseAndDownload so the very first state change is caught;
        // downloadEdition reads it from states.get(0).
        doc.addObserver(this, "state", 0, null);
        doc.addObserver(this, "downloadProgress", 0, null);
        doc.authoriseAndDownload();
        // Runs the main looper for up to 20 s; a download that ends in neither state fails the
        // test by timing out.
        ReaderTestSupport.waitFor(() -> doc.state() == 5 || doc.state() == 0);
        doc.removeObserver(this, "state");
        doc.removeObserver(this, "downloadProgress");
        return doc;
    }

    private Document downloadEdition(String uuid) {
        Document doc = download(DocumentManager.sharedManager().documentWithUuid(uuid));
        assertEquals(5, doc.state());
        assertEquals(3, (int) states.get(0));
        // Progress must end at exactly 1.0, and every value reported along the way must lie
        // between 0 and 1.
        assertEquals(1.0f, doc.downloadProgress(), 0.0f);
        for (float value : progress)
            assertTrue("progress " + progress, value >= 0.0f && value <= 1.0f);
        return doc;
    }

    private static void assertPageIsOnDisk(DocumentDataSource pages, int page) throws Exception {
        URL url = pages.urlForPageNumber(page);
        assertTrue(url + " missing", new File(url.toURI()).isFile());
    }

    @Test
    public void eachEditionTypeDownloadsAndGivesItsPages() throws Exception {
        // Puts the feed's editions into the shared manager, so documentWithUuid finds them by
        // their dates.
        ReaderTestSupport.loadFeed();

        // Atom feed: pages in feed order, zip enclosures unpacked beside the feed
        DocumentExtendedDataSource atom = (DocumentExtendedDataSource) downloadEdition("2024-01-05").dataSource();
        assertEquals(7, atom.numberOfPages());
        assertEquals("Harbour bridge reopens after repairs", atom.titleForPageNumber(1));
        assertEquals("sport", atom.sectionForPageNumber(3));
        assertPageIsOnDisk(atom, 2);

        // Pugpig package: its parts are zips holding the feed and the pages
        DocumentExtendedDataSource pkg = (DocumentExtendedDataSource) downloadEdition("2024-01-04").dataSource();
        assertEquals(3, pkg.numberOfPages());
        assertEquals("Council agrees the new budget", pkg.titleForPageNumber(1));
        assertPageIsOnDisk(pkg, 2);

        // Cache manifest: the pages it lists
        DocumentDataSource manifest = downloadEdition("2024-01-03").dataSource();
        assertEquals(3, manifest.numberOfPages());
        assertPageIsOnDisk(manifest, 1);

        // EPUB: spine order, titles from the NCX
        DocumentExtendedDataSource epub = (DocumentExtendedDataSource) downloadEdition("2024-01-02").dataSource();
        assertEquals(2, epub.numberOfPages());
        assertEquals("Diary dates", epub.titleForPageNumber(1));
        assertPageIsOnDisk(epub, 0);

        // OPF package: the same book unzipped, its package document as the source
        Document opf = DocumentManager.sharedManager().addDocumentWithUuid("opf-2024-01-02", new Date());
        // Not from the feed: the document is added by hand and pointed at the package file inside
        // the EPUB's unpacked folder, with the OPF media type.
        opf.setSourceURL(new URL(ReaderTestSupport.baseUrl() + "editions/2024-01-02/edition.epub/OEBPS/content.opf"),
                "application/oebps-package+xml", false);
        DocumentExtendedDataSource book = (DocumentExtendedDataSource) downloadEdition("opf-2024-01-02").dataSource();
        assertEquals("The year ahead", book.titleForPageNumber(0));
        assertPageIsOnDisk(book, 1);
    }

    @Test
    public void downloadingAgainKeepsWhatTheServerSaysIsUnchanged() throws Exception {
        ReaderTestSupport.loadFeed();
        Document doc = downloadEdition("2024-01-03");
        // Page 0's file time is set to 1000 ms after the epoch; a rewrite by the second download
        // would change it, so finding 1000 afterwards shows the file was kept.
        File page = new File(doc.dataSource().urlForPageNumber(0).toURI());
        page.setLastModified(1000);

        downloadEdition("2024-01-03");

        assertEquals(1000, page.lastModified());
    }

    @Test
    public void editionWhoseFileIsMissingGoesBackToDownload() throws Exception {
        ReaderTestSupport.initialise();
        Document doc = DocumentManager.sharedManager().addDocumentWithUuid("missing", new Date());
        // The server has no such file, yet the state still passes through 3 first; it then returns
        // to 0 with no data source and no download date.
        doc.setSourceURL(new URL(ReaderTestSupport.baseUrl() + "editions/missing/content.xml"), "application/atom+xml", false);

        download(doc);

        assertEquals(0, doc.state());
        assertEquals(3, (int) states.get(0));
        assertNull(doc.dataSource());
        assertNull(doc.lastDownloadedDate());
    }
}

package uk.co.tellelio.kindlefire;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.Dictionary;

import java.util.HashSet;
import java.util.Set;

import uk.co.tellelio.kindlefire.util.EditionDownloadAnalyticsHelper;

/**
 * Watches the state of every edition the app shows or downloads, whichever screen is open, and
 * times each download for analytics: from Downloading (3) to Ready (5).
 */
public class GlobalDocumentStateObserver {
    private static final String STATE_KEY = "state";
    private static final int STATE_DOWNLOADING = 3;
    private static final int STATE_READY = 5;

    private final Set<Document> observedDocuments = new HashSet<>();

    /** Observing a document twice is the same as once. */
    public void observeDocument(Document document) {
        if (observedDocuments.add(document)) {
            document.addObserver(this, STATE_KEY, 1, null);
        }
    }

    public void unobserveDocument(Document document) {
        if (observedDocuments.remove(document)) {
            document.removeObserver(this, STATE_KEY);
        }
    }

    public void observeValueForKeyPath(String path, Object object, Dictionary changes, Object context) {
        Document document = (Document) object;
        if (document.state() == STATE_DOWNLOADING) {
            EditionDownloadAnalyticsHelper.getInstance().logDownloadStartedTime(document);
        } else if (document.state() == STATE_READY) {
            EditionDownloadAnalyticsHelper.getInstance().logDocumentDownloadFinished(document);
        }
    }
}

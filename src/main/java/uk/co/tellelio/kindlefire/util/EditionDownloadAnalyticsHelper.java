/*
 * Times edition downloads for analytics through one shared instance. logDownloadStartedTime
 * records a start time keyed by document uuid and opens two timed actions: one for the whole
 * download and one for its first section. The two finished methods close those actions. The
 * first-section method only reads the entry, while the full-download method removes it, so the
 * expected order is start, then first section, then full finish. A finish with no recorded start
 * logs an error and closes nothing.
 */
package uk.co.tellelio.kindlefire.util;

import com.altero.pugpig.net.Document;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

/**
 * Helper class to track edition download performance metrics
 */
public class EditionDownloadAnalyticsHelper {

    private static final TurnerLog logger = TurnerLog.getLogger(EditionDownloadAnalyticsHelper.class);
    private static EditionDownloadAnalyticsHelper instance;
    /**
     * Start times in milliseconds, keyed by uuid. The values are only checked for presence; the
     * duration itself is left to the analytics timed actions.
     */
    private final Map<String, Long> downloadStartTimes = new HashMap<>();

    private EditionDownloadAnalyticsHelper() {
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static EditionDownloadAnalyticsHelper getInstance() {
        synchronized (EditionDownloadAnalyticsHelper.class) {
            if (instance == null) {
                instance = new EditionDownloadAnalyticsHelper();
            }
            return instance;
        }
    }

    public void logDocumentDownloadFinished(Document document) {
        // Removing the entry means a second finish for the same uuid logs an error.
        Long startTime = downloadStartTimes.remove(document.uuid());
        if (startTime == null) {
            logger.e("Failed to log document download time for edition " + document.uuid() + ". Could no find download started time!");
        } else {
            AdobeAnalyticsHelper.trackTimedActionEnd("newsstand.downloadAction");
        }
    }

    public void logDocumentFirstSectionDownloadFinished(Document document) {
        // get, unlike remove, keeps the entry so the full-download finish can still find it.
        Long startTime = downloadStartTimes.get(document.uuid());
        if (startTime == null) {
            logger.e("Failed to log document first section download time for edition " + document.uuid() + ". Could no find download started time!");
        } else {
            AdobeAnalyticsHelper.trackTimedActionEnd("newsstand.firstSectionDownloadAction");
        }
    }

    public void logDownloadStartedTime(Document document) {
        Date currentTime = Calendar.getInstance().getTime();
        // A repeated start for the same uuid overwrites the earlier time.
        downloadStartTimes.put(document.uuid(), currentTime.getTime());
        HashMap<String, Object> documentContextData = new HashMap<>();
        documentContextData.put("newsstand.documentId", document.uuid());
        AdobeAnalyticsHelper.trackTimedActionStart("newsstand.downloadAction", documentContextData, document.uuid());

        logger.d("Logged download started time for edition " + document.uuid());

        // Each timed action gets its own context-data map.
        HashMap<String, Object> firstSectionDocumentContextData = new HashMap<>();
        firstSectionDocumentContextData.put("newsstand.documentId", document.uuid());
        AdobeAnalyticsHelper.trackTimedActionStart("newsstand.firstSectionDownloadAction", firstSectionDocumentContextData, document.uuid());

        logger.d("Logged download started time for first section in " + document.uuid());
    }
}

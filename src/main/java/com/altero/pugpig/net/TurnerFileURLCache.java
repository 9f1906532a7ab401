/*
 * Adds notifications to the file cache, fired after each stored asset. Every save publishes cache
 * URLs ending in index.html on a PublishSubject. A file ending in content.xml marks its document
 * as having content, posts a ContentAvailableEvent, logs analytics and starts the offline ads
 * download. The set of document uuids with content is static: it is loaded from private shared
 * preferences when the class loads and written back whenever it changes, so it outlives the
 * process and is shared by all instances. Before saving, index.html bodies are rewritten to use
 * the Android font-face stylesheet in place of the iOS one.
 */
package com.altero.pugpig.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.altero.pugpig.util.DocumentUtil;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.offline.FractionalOfflineAdsRequestManager;
import uk.co.tellelio.kindlefire.rxbus.ContentAvailableEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.util.EditionDownloadAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.Util;

public class TurnerFileURLCache extends FileURLCache {
    private static final String ANDROID_CSS_FILE_NAME = "app_font_face_android.css";
    private static final TurnerLog logger = TurnerLog.getLogger(TurnerFileURLCache.class);

    private static final String CONTENT_IN_URL = "content.xml";
    private static final String DOCUMENTS_WITH_AVAILABLE_CONTENT_KEY = "documents_with_available_content_key";
    /** Name of the shared preferences file used to persist cache state */
    private static final String FILE_URL_CACHE_STORE = "file_url_cache";


    private static final String IOS_CSS_FILE_NAME = "app_font_face_ios.css";

    /**
     * Holds document uuids; it is shared by every instance and mirrored in shared preferences.
     */
    private static Set<String> documentsWithAvailableContent = new HashSet<String>();

    /**
     * A PublishSubject hands each URL only to subscribers present at that moment, so a subscriber
     * added after a save never sees that save.
     */
    private final PublishSubject<String> rxSubject = PublishSubject.create();

    static {
        // Runs at class load, so the application instance must already exist when this class is
        // first used.
        restoreFromPreferences();
    }

    public static boolean hasContentAvailable(Document document) {
        return documentsWithAvailableContent.contains(document.uuid());
    }

    private boolean isContentAvailable(URL url) {
        // getFile includes the query and the match ignores case: a file ending in CONTENT.XML
        // matches, but content.xml?v=1 does not.
        return url != null && !TextUtils.isEmpty(url.getFile()) && url.getFile().toLowerCase().endsWith(CONTENT_IN_URL);
    }

    private void notifyContentAvailable(URL url) {
        if (isContentAvailable(url)) {
            logger.d("Content Available: " + url.getPath());
            Document document = DocumentUtil.getDocumentForUrl(url);
            if (document != null) {
                // add returns false for a uuid already recorded, so preferences are written only
                // the first time, while the event, analytics and ads start run on every
                // content.xml save.
                if (documentsWithAvailableContent.add(document.uuid())) {
                    saveToPreferences();
                }
                RxEventBus.post(new ContentAvailableEvent(document));
                EditionDownloadAnalyticsHelper.getInstance().logDocumentFirstSectionDownloadFinished(document);

                FractionalOfflineAdsRequestManager.getInstance().startAdsDownloadProcess();
            }
        }
    }

    private void notifyFeedAvailability(URL url) {
        // Checks the rewritten kgdoccache URL, which keeps the original path and query, so
        // index.html followed by a query publishes nothing.
        URL hijackUrl = cacheURLForURL(url);
        if (hijackUrl.getFile().endsWith("index.html")) {
            rxSubject.onNext(hijackUrl.toString());
        }
    }

    private static void restoreFromPreferences() {
        SharedPreferences preferences =
                TurnerApplication.getInstance().getSharedPreferences(FILE_URL_CACHE_STORE,
                        Context.MODE_PRIVATE);
        // Copied into a new set because the set returned by getStringSet must not be modified; a
        // missing key yields an empty set.
        documentsWithAvailableContent =
                new HashSet<String>(preferences.getStringSet(DOCUMENTS_WITH_AVAILABLE_CONTENT_KEY,
                        new HashSet<String>()));
    }

    private static void saveToPreferences() {
        SharedPreferences preferences =
                TurnerApplication.getInstance().getSharedPreferences(FILE_URL_CACHE_STORE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(DOCUMENTS_WITH_AVAILABLE_CONTENT_KEY, documentsWithAvailableContent);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public Observable<String> getFeedAvailabilityObservable() {
        return rxSubject;
    }

    public boolean hasContentForFeed(URL feedUrl) {
        boolean alreadyExists = false;

        // Treats the URL's file part, path plus any query, as a local filesystem path.
        File file = new File(feedUrl.getFile());
        alreadyExists = file.exists();

        return alreadyExists;
    }

    public boolean hasEnoughSpaceForDocument(Document document) {
        boolean hasEnoughSpace = false;

        // The comparison is strict, so free space exactly equal to the document size counts as not
        // enough.
        if (Util.getFreeSpaceInMB(basePath) > DocumentUtil.getDocumentSizeInMB(document)) {
            hasEnoughSpace = true;
        }

        return hasEnoughSpace;
    }

    /**
     * Removes the flag recording that content is available for the document
     */
    public void removeDocumentContentAvailable(Document document) {
        // Preferences are rewritten only when the uuid was actually present.
        if (documentsWithAvailableContent.remove(document.uuid())) {
            saveToPreferences();
        }
    }



    @Override
    public boolean setData(byte[] data, URL url) {
        // getFile includes any query, so index.html?x=1 skips the stylesheet rewrite.
        if (url.getFile().endsWith("index.html")) {
            // Decoding here and getBytes below both use the platform default charset.
            String fileData = new String(data);

            logger.d("[ios] "+url.getFile()+" : "+fileData.indexOf(IOS_CSS_FILE_NAME));
            logger.d("[android] "+url.getFile()+" : "+fileData.indexOf(ANDROID_CSS_FILE_NAME));

            if (fileData.contains(IOS_CSS_FILE_NAME)) {
                // replaceAll reads the file name as a regular expression, in which each dot
                // matches any character, and it replaces every occurrence.
                fileData = fileData.replaceAll(IOS_CSS_FILE_NAME, ANDROID_CSS_FILE_NAME);

                logger.d("[replaced_android] "+url.getFile()+" : "+fileData.indexOf(ANDROID_CSS_FILE_NAME));
            }

            data = fileData.getBytes();
        }

        // Both notifications run after the write, whatever its result.
        boolean result = super.setData(data, url);
        notifyFeedAvailability(url);
        notifyContentAvailable(url);
        return result;
    }

    @Override
    public boolean setDataFromFile(String srcPath, URL url) {
        // The file is moved as it is, without the index.html stylesheet rewrite done in setData.
        boolean result = super.setDataFromFile(srcPath, url);
        notifyFeedAvailability(url);
        notifyContentAvailable(url);
        return result;
    }
}

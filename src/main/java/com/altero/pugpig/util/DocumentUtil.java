/*
 * Static helpers that interpret a Document's download progress, size category, uuid and numeric
 * state, and that find the managed document whose source URL shares a URL's edition key. The state
 * checks compare document.state() with fixed codes: 5 counts as downloaded, 3 or 4 with cached
 * content as early-readable, and 2, 3, 4 or 6 as being processed.
 */
package com.altero.pugpig.util;

import android.text.TextUtils;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.TurnerFileURLCache;

import java.net.URL;
import java.util.Iterator;

import uk.co.tellelio.kindlefire.util.TurnerLog;

public class DocumentUtil {

    private static final TurnerLog logger = TurnerLog.getLogger(DocumentUtil.class);

    public static int documentDownloadProgressToInt(Document document) {
        // A progress of 0.456 becomes 45.6 and is truncated to 45.
        return (int)(document.downloadProgress() * 100f);
    }

    private static String extractEditionRootFromUrl(URL url) {
        String root = "";

        // A path such as /editions/abc/x splits into "", "editions", "abc", "x", giving "abc"; any
        // other segment count or first segment yields the empty string.
        String[] components = url.getFile().split("/");
        if (components != null && components.length == 4) {
            String editionKey = components[2];

            if (components[1].equals("editions")) {
                root = editionKey;
            }
        }

        return root;
    }

    public static Document getDocumentForUrl(URL url) {
        Document foundDoc = null;

        String editionKey = extractEditionRootFromUrl(url);

        // Takes the first document with an equal key, or null if none; a URL without an edition
        // key matches the first document whose source URL also lacks one.
        Iterator iterator = DocumentManager.sharedManager().documents().iterator();
        while (iterator.hasNext()) {
            Document document = (Document) iterator.next();
            String root = extractEditionRootFromUrl(document.sourceURL());
            if (root.equals(editionKey)) {
                foundDoc = document;
                break;
            }
        }

        return foundDoc;
    }

    public static double getDocumentSizeInMB(Document document) {
        double sizeInMB = 0;

        try {
            final String PUGPIG_DOWNLOAD_SIZE_SCHEME = "http://schema.pugpig.com/download_size";

            String downloadSizeString = document.categoryWithScheme(PUGPIG_DOWNLOAD_SIZE_SCHEME);

            // A category of "12.5 MB" gives 12.5; a missing category or unparsable text is caught
            // below and yields 0.
            String downloadSize = downloadSizeString.trim().split(" ")[0];  // Only get number part, discard MB suffix

            sizeInMB = Double.parseDouble(downloadSize);

            logger.d("Document " + document.name() + " size = " + sizeInMB + " MB");
        }
        catch (Throwable t) {
            sizeInMB = 0;
        }

        return sizeInMB;
    }

    public static Integer getUuidHashCode(Document document) {
        Integer hc = null;

        // A null document or an empty uuid gives null instead of a hash.
        if (document != null && ! TextUtils.isEmpty(document.uuid())) {
            hc = document.uuid().hashCode();
        }

        return hc;
    }

    public static String imageCacheDirForDocument(Document document) {
        return document.uuid();
    }

    public static boolean isDocumentAvailableForEarlyReading(Document document) {
        return ((document.state() == 3) || (document.state() == 4)) &&
                TurnerFileURLCache.hasContentAvailable(document);
    }

    public static boolean isDocumentDownloadFinished(Document document) {
        return isDocumentDownloaded(document);
    }

    private static boolean isDocumentDownloaded(Document document) {
        return document.state() == 5;
    }

    public static boolean isDocumentReadable(Document document) {
        // Issue is ready to read if either downloaded or early reading is possible
        return isDocumentDownloaded(document) || isDocumentAvailableForEarlyReading(document);
    }

    public static boolean isNotBeingProcessed(Document document) {
        int state = document.state();
        // Any other state code, including 5, counts as not being processed.
        return state != 3 &&
                state != 2 &&
                state != 4 &&
                state != 6;
    }
}

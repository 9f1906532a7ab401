package com.altero.pugpig.ui;

import android.app.Activity;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;

import org.robolectric.Robolectric;

/**
 * An edition of the feed server stand-in, downloaded through the library, and an activity to put
 * the library's views in.
 */
public class DownloadedEdition {
    /** Fetches the feed and downloads the edition (once per process; the library keeps it). */
    public static Document download(String uuid) throws Exception {
        ReaderTestSupport.loadFeed();
        final Document document = DocumentManager.sharedManager().documentWithUuid(uuid);
        if (document.state() != 5)
            document.authoriseAndDownload();
        ReaderTestSupport.waitFor(() -> document.state() == 5);
        return document;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}

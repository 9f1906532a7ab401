package com.altero.pugpig.ui;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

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

    /** A paged reader of the given size, laid out in a new activity. */
    public static PagedDocControlEx reader(int width, int height) {
        Activity activity = activity();
        PagedDocControlEx control = new PagedDocControlEx(activity);
        activity.setContentView(control, new FrameLayout.LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return control;
    }

    /** Finishes the page's load as the WebView reports it, and waits out its render delay. */
    public static void finishLoading(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}

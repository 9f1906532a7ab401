/*
 * Tests the paged reader on a downloaded edition: showing and moving between pages, serving page
 * assets through cache URLs, routing commands and links, injecting the font-size script, and
 * turning pages by drag. setUp wires one Reader as delegate, as pageNumber observer and as target
 * of three control events, all before setDataSource, so the first page's callbacks are caught.
 * Reader adds one string per callback to `calls`, so tests can assert the exact order of
 * callbacks.
 */
package com.altero.pugpig.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PugpigURLCacheProtocol;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paged reader on a downloaded edition. Robolectric's WebView neither renders, runs script
 * nor takes a size (so no page snapshot is taken), so the tests read what was loaded into it and
 * the script it was given, and drive its WebViewClient callbacks as the WebView would on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedDocControlExTest {
    /** Records what the reader tells its delegate, observers and action targets. */
    public static class Reader implements PagedDocControlDelegate {
        final ArrayList<String> calls = new ArrayList<String>();
        /**
         * Returned from documentDidClickLink; left false, the control handles the link itself,
         * which is how the link test moves to another page.
         */
        boolean handlesLinks;

        public boolean documentDidClickLink(PagedDocControl control, URL url) {
            calls.add("link " + url.getPath());
            return handlesLinks;
        }

        public void documentDidExecuteCommand(PagedDocControl control, URL url) {
            calls.add("command " + url.getHost() + url.getPath());
        }

        /**
         * Records the new value from the change, for example "pageNumber 3".
         */
        public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
            calls.add(keyPath + " " + change.objectForKey(Observable.ChangeNewKey));
        }

        /**
         * Records whether the source handed over contains a <title> tag.
         */
        public void onSourceLoaded(StringBuilder source) {
            calls.add("source " + (source.indexOf("<title>") >= 0));
        }

        public void onLoadFinished() {
            calls.add("loaded");
        }

        /**
         * Records the tag of the snapshotted view, which is 0 for the front page.
         */
        public void onSnapshotFinished(WebView view) {
            calls.add("snapshot " + view.getTag());
        }
    }

    private Document edition;
    private PagedDocControlEx control;
    private Reader reader = new Reader();

    @Before
    public void showEdition() throws Exception {
        edition = DownloadedEdition.download("2024-01-05");
        control = DownloadedEdition.reader(600, 800);
        control.setDelegate(reader);
        // OptionNew makes the change dictionary carry the new value that observeValueForKeyPath
        // reads.
        control.addObserver(reader, "pageNumber", Observable.OptionNew, null);
        control.addActionForControlEvents(reader, "onSourceLoaded", PagedDocControlEx.ControlEventDataSourceDidLoadForeground);
        control.addActionForControlEvents(reader, "onLoadFinished", PagedDocControlEx.ControlEventLoadFinished);
        control.addActionForControlEvents(reader, "onSnapshotFinished", PagedDocControlEx.ControlEventSnapshotFinished);
        // Set last: this loads page 0 and reports pageNumber 0 and the loaded source to the
        // receivers registered above.
        control.setDataSource(edition.dataSource());
    }

    /**
     * The reader hands pages to the WebView as HTML text, so the text of the last load is what was
     * shown.
     */
    private static String loadedHtml(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsPagesMovesToAPageAndReportsIt() throws Exception {
        assertEquals(7, control.numberOfPages());
        WebView front = control.currentPageView();
        assertTrue(loadedHtml(front).contains("<title>Front page</title>"));
        // The base URL is page 0's file URL, so relative asset paths resolve against the page's
        // own folder.
        assertEquals("file://" + edition.dataSource().urlForPageNumber(0).getPath(), shadowOf(front).getLastLoadDataWithBaseURL().baseUrl);

        DownloadedEdition.finishLoading(front);
        // The first two calls came from setDataSource; "loaded" and the snapshot came from
        // finishing the load and its delay.
        assertEquals("[pageNumber 0, source true, loaded, snapshot 0]", reader.calls.toString());

        reader.calls.clear();
        // Even animated, the move is visible at once: the page number and fractional number are
        // both 3 right away.
        control.setPageNumber(3, true);
        assertEquals(3, control.pageNumber());
        assertEquals(3f, control.fractionalPageNumber(), 0f);
        assertTrue(loadedHtml(control.currentPageView()).contains("<title>Sport</title>"));
        // No "loaded" this time, because the new page's load was not finished.
        assertEquals("[pageNumber 3, source true]", reader.calls.toString());
    }

    @Test
    public void pageAssetsAreServedFromTheDocumentCacheThroughKgdoccacheUrls() throws Exception {
        WebView front = control.currentPageView();
        URL lead = new URL(edition.dataSource().urlForPageNumber(0), "lead.png");
        // The cache URL is built from the edition's source URL plus the asset path and the
        // edition's cache, not from the local file.
        URL cacheUrl = PugpigURLCacheProtocol.cacheURLForURL(new URL(edition.sourceURL(), "front/lead.png"), edition.cache());

        // The WebView client intercepts the cache URL and answers it itself.
        WebResourceResponse response = shadowOf(front).getWebViewClient().shouldInterceptRequest(front, cacheUrl.toString());

        assertNotNull(response);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        InputStream in = response.getData();
        for (int b; (b = in.read()) != -1; )
            served.write(b);
        // The served byte count equals the size of the downloaded file, so the asset came from the
        // local copy.
        assertEquals(new java.io.File(lead.getPath()).length(), served.size());
    }

    @Test
    public void commandsAndLinksGoToTheDelegateAndUnhandledLinksMoveToTheirPage() throws Exception {
        WebView front = control.currentPageView();
        WebViewClient client = shadowOf(front).getWebViewClient();
        // The sibling article's page, resolved relative to page 0's folder.
        String bridge = new URL(edition.dataSource().urlForPageNumber(0), "../bridge/index.html").toString();
        control.setImageViewingEnabled(true);

        reader.calls.clear();
        client.shouldOverrideUrlLoading(front, "pugpig://onImageClick/lead");
        client.shouldOverrideUrlLoading(front, bridge); // ignored while the page loads
        // Runs the posted callbacks; the command reaches the delegate even while the page is
        // loading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[command onImageClick/lead]", reader.calls.toString());

        DownloadedEdition.finishLoading(front);
        reader.calls.clear();
        client.shouldOverrideUrlLoading(front, bridge);
        shadowOf(Looper.getMainLooper()).idle();
        // The delegate sees the link first and returns false, so the control moves to the link's
        // page, 1, and the observer reports it.
        assertEquals("[link " + new URL(bridge).getPath() + ", pageNumber 1]", reader.calls.toString());
        assertEquals(1, control.pageNumber());
    }

    @Test
    public void pagesGetTheFontSizeFromTheUserDefaults() {
        UserDefaults defaults = new UserDefaults();
        defaults.setFloat(1.25f, "fontSize");
        // Synchronized so initFontSizeFromUserDefaults reads 1.25.
        defaults.synchronize();
        // The script refers to fontSize, which the reader binds as a parameter.
        control.setFontSizeScriptString("document.body.style.fontSize = fontSize + 'em';");
        control.initFontSizeFromUserDefaults();
        WebView front = control.currentPageView();
        DownloadedEdition.finishLoading(front);

        // The script runs after the page finishes, wrapped in a function whose fontSize parameter
        // gets 1.25, with a newline added after the script body.
        assertEquals("(function(fontSize){document.body.style.fontSize = fontSize + 'em';\n})(1.25);", shadowOf(front).getLastEvaluatedJavascript());
    }

    @Test
    public void aDragPastAFifthOfTheWidthTurnsThePageAndAShortOneDoesNot() {
        // The reader is 600 wide, so a fifth is 120: a 100-pixel drag left stays on page 0, and a
        // 200-pixel drag turns to page 1 and settles there.
        swipe(-100);
        assertEquals(0, control.pageNumber());
        swipe(-200);
        assertEquals(1, control.pageNumber());
        assertEquals(1f, control.fractionalPageNumber(), 0f);
    }

    /**
     * Down at x 400, moves to half and then all of dx, then up, 10 ms apart; a negative dx drags
     * left, towards the next page.
     */
    private void swipe(float dx) {
        long t = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx, 300, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
    }
}

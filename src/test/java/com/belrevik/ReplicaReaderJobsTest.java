/*
 * Drives the replica reader through ReplicaReaderHost as React Native would. Each test sets props
 * on the manager, runs the main looper or waits for rendering, then checks the pager's items, page
 * views, drawn pixels or recorded events. Every page is a one-page 100 x 200 point PDF that
 * ShadowPdfRenderer paints in one colour, and ShadowArguments lets the manager build event maps
 * without native code. The cases cover single and dual page paging, a page whose PDF arrives
 * later, an interstitial after a page, tap and enrichment positions, double-tap zoom, and a file
 * that fails to open.
 */
package com.belrevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A 400 x 800 dp screen at mdpi, so one dp is one pixel; instrumenting the React bridge package
 * lets ShadowArguments replace Arguments there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = {ShadowArguments.class, ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class},
        instrumentedPackages = {"com.facebook.react.bridge"})
public class ReplicaReaderJobsTest {

    @Test
    public void singlePageModeStartsAtTheInitialPageAndMovesPageByPage() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        File pdf = host.writePdf("page.pdf", 100, 200);
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(1, pdf.getPath(), pdf.getPath(), pdf.getPath(), pdf.getPath()));
        // The initial page is a zero-based index: 2 opens the third page, whose id is 102.0.
        host.manager.setInitialPage(host.view, 2);
        ReplicaReaderHost.idle();

        ViewPager2 pager = host.pager();
        // In single page mode there is one pager item per page.
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(Arrays.asList(102.0), host.lastActivePageIds());

        // Without smooth scrolling the change is immediate; idle() then lets the active page event
        // go out.
        pager.setCurrentItem(3, false);
        ReplicaReaderHost.idle();
        assertEquals(Arrays.asList(103.0), host.lastActivePageIds());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void dualPageModeOnALandscapeTabletShowsSpreadsUntilTheSettingIsOff() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        File pdf = host.writePdf("page.pdf", 100, 200);
        host.manager.setDualPageModeAllowed(host.view, true);
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(1, pdf.getPath(), pdf.getPath(), pdf.getPath(), pdf.getPath()));
        host.manager.setInitialPage(host.view, 1);
        ReplicaReaderHost.idle();

        ViewPager2 pager = host.pager();
        // [0], [1, 2], [3]
        assertEquals(3, pager.getAdapter().getItemCount());
        // Initial page 1 falls in the middle spread, so both of its pages, 101.0 and 102.0, are
        // reported as active.
        assertEquals(Arrays.asList(101.0, 102.0), host.lastActivePageIds());
        // Item 2 is the lone last page, whose id is 103.0.
        pager.setCurrentItem(2, false);
        ReplicaReaderHost.idle();
        assertEquals(Arrays.asList(103.0), host.lastActivePageIds());

        host.manager.setDualPageModeAllowed(host.view, false);
        ReplicaReaderHost.idle();
        assertEquals(4, pager.getAdapter().getItemCount());
        // With spreads off, the pager returns to four items and stays on page 3, the page that
        // spread item 2 showed.
        assertEquals(3, pager.getCurrentItem());

        // A viewer dropped right after a mode change is released before its re-centring runs.
        host.manager.setDualPageModeAllowed(host.view, true);
        // The test passes if idling after the drop throws nothing.
        host.manager.onDropViewInstance(host.view);
        ReplicaReaderHost.idle();
    }

    @Test
    public void aProgressivePageShowsThePlaceholderUntilItsPdfArrives() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        String pdf = host.writePdf("page.pdf", 100, 200).getPath();
        // The middle page has no PDF yet.
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(2, pdf, null, pdf));
        host.manager.setInitialPage(host.view, 1);
        ReplicaReaderHost.waitForRendering();
        // "page-1" is the second page, the one without a PDF.
        ViewGroup pageView = host.pageView("page-1");
        drawAndIdle(pageView);
        // Child 0 of the page view is the placeholder.
        assertEquals(View.VISIBLE, pageView.getChildAt(0).getVisibility());

        // Sending the publication again with the middle PDF filled in lets that page render, which
        // hides its placeholder.
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(2, pdf, pdf, pdf));
        ReplicaReaderHost.waitForRendering();
        drawAndIdle(pageView);
        assertEquals(View.INVISIBLE, pageView.getChildAt(0).getVisibility());
    }

    @Test
    public void anInterstitialPlacedAfterAPageIsShownThereAndReportedWhenViewed() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        String pdf = host.writePdf("page.pdf", 100, 200).getPath();
        View advert = new View(host.activity);
        // The advert is added as the viewer's child at index 0, the way React Native adds a child
        // view.
        host.manager.addView(host.view, advert, 0);
        // positionIndex 1 places the interstitial after page number 1, which is the first page.
        host.manager.setInterstitialPlacements(host.view, JavaOnlyArray.of(JavaOnlyMap.of("id", "ad-1", "positionIndex", 1)));
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(3, pdf, pdf, pdf));
        ReplicaReaderHost.idle();

        ViewPager2 pager = host.pager();
        // [page 0, interstitial after page number 1, page 1, page 2]
        assertEquals(4, pager.getAdapter().getItemCount());
        // Nothing is reported until the interstitial item is shown.
        assertTrue(host.events("onInterstitialViewed").isEmpty());
        pager.setCurrentItem(1, false);
        ReplicaReaderHost.idle();
        assertEquals("ad-1", host.events("onInterstitialViewed").get(0).payload.getString("id"));
        // The advert has been moved into the container tagged "interstitial-1".
        assertSame(host.view.findViewWithTag("interstitial-1"), advert.getParent());

        pager.setCurrentItem(2, false);
        ReplicaReaderHost.idle();
        // Pages after the interstitial sit one pager item later: item 2 is page index 1, whose id
        // is 101.0.
        assertEquals(Arrays.asList(101.0), host.lastActivePageIds());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapsReportPageAndPositionAndEnrichmentsSitAtTheirCoordinates() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        String pdf = host.writePdf("page.pdf", 100, 200).getPath();
        // A solid red 16 x 16 PNG is used as the enrichment symbol.
        Bitmap symbol = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        symbol.eraseColor(Color.RED);
        File symbolFile = new File(host.activity.getCacheDir(), "symbol.png");
        try (FileOutputStream out = new FileOutputStream(symbolFile)) {
            symbol.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JavaOnlyMap publication = ReplicaReaderHost.publication(4, pdf, pdf);
        ((JavaOnlyArray) publication.getArray("pages").getMap(0).getArray("enrichmentCoordinates")).pushMap(JavaOnlyMap.of(
                "symbolPath", symbolFile.getPath(), "xCoordinatePage", 0.5, "yCoordinatePage", 0.25,
                "xCoordinateAlignment", 0.5, "yCoordinateAlignment", 0.5));
        host.manager.setPublication(host.view, publication);
        ReplicaReaderHost.waitForRendering();

        // The 100 x 200 pt page is fitted into the view and centred.
        ViewGroup pageView = host.pageView("page-0");
        // For example, a 400 x 760 view gives scale min(4, 3.8) = 3.8, left (400 - 380) / 2 = 10,
        // and top 0.
        float scale = Math.min(pageView.getWidth() / 100f, pageView.getHeight() / 200f);
        float left = (pageView.getWidth() - 100 * scale) / 2;
        float top = (pageView.getHeight() - 200 * scale) / 2;
        Bitmap screen = drawAndIdle(pageView);
        // Point (50, 50) pt is the enrichment's anchor (0.5 x 100 and 0.25 x 200), while (50, 150)
        // pt is bare page.
        assertEquals(Color.RED, screen.getPixel(Math.round(left + 50 * scale), Math.round(top + 50 * scale)));
        assertEquals(ShadowPdfRenderer.PAGE_COLOUR, screen.getPixel(Math.round(left + 50 * scale), Math.round(top + 150 * scale)));

        long now = SystemClock.uptimeMillis();
        // The tap at (25, 150) pt maps to x 25 / 100 = 0.25 and y 150 / 200 = 0.75 of the page.
        float tapX = left + 25 * scale;
        float tapY = top + 150 * scale;
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, tapX, tapY, 0));
        ReplicaReaderHost.idle();
        ReadableMap tap = host.events("onReplicaClick").get(0).payload;
        // The first page's id is 100.0.
        assertEquals(100.0, tap.getDouble("publicationPageId"), 0);
        assertEquals(0.25, tap.getDouble("x"), 0.001);
        assertEquals(0.75, tap.getDouble("y"), 0.001);
    }

    @Test
    public void aDoubleTapZoomsInReportsTheShareInViewAndRendersCells() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        String pdf = host.writePdf("page.pdf", 100, 200).getPath();
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(6, pdf));
        ReplicaReaderHost.waitForRendering();
        // Nothing is logged before the zoom.
        assertTrue(host.events("onDebugLog").isEmpty());

        ViewGroup pageView = host.pageView("page-0");
        float x = pageView.getWidth() / 2f;
        float y = pageView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Two down-and-up pairs at the page centre, 100 ms apart, form the double tap.
        for (long start : new long[]{now, now + 100}) {
            pageView.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
            pageView.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
        ReplicaReaderHost.waitForRendering();

        // Zoomed 4 times (the medium zoom) around the centre of the 100 x 200 pt page fitted in the view.
        float scale = Math.min(pageView.getWidth() / 100f, pageView.getHeight() / 200f);
        // Each axis shows the view size divided by the zoomed page size, capped at 1. With scale 4
        // in a 400 x 800 view, width is 400 / 1600 = 0.25 and height is 800 / 3200 = 0.25, so 6.25
        // is expected.
        double shownWidth = Math.min(1, pageView.getWidth() / (100 * scale * 4));
        double shownHeight = Math.min(1, pageView.getHeight() / (200 * scale * 4));
        List<ReplicaReaderHost.Event> inView = host.events("onPercentageInViewChanged");
        ReadableMap page = inView.get(inView.size() - 1).payload.getArray("visiblePages").getMap(0);
        assertEquals(shownWidth * shownHeight * 100, page.getDouble("percentageInView"), 0.1);
        // The first debug log after the zoom has the tag PDF_CACHE_INCREASE.
        assertEquals("PDF_CACHE_INCREASE", host.events("onDebugLog").get(0).payload.getString("tag"));
    }

    @Test
    public void aPageWhosePdfCannotBeOpenedIsReportedAndKeepsItsPlaceholder() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        File notAPdf = new File(host.activity.getCacheDir(), "broken.pdf");
        // An empty file has no MediaBox, so ShadowPdfRenderer's constructor throws IOException.
        new FileOutputStream(notAPdf).close();
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(5, notAPdf.getPath()));
        ReplicaReaderHost.waitForRendering();

        // The failure to open is reported as a debug log with this tag.
        assertEquals("PAGE_PART_LOAD_ERROR", host.events("onDebugLog").get(0).payload.getString("tag"));
        ViewGroup pageView = host.pageView("page-0");
        drawAndIdle(pageView);
        assertEquals(View.VISIBLE, pageView.getChildAt(0).getVisibility());
    }

    // Draws the view into a bitmap of its own size, then idles the main looper; callers read
    // pixels from the returned bitmap. A view with zero width or height makes createBitmap throw
    // IllegalArgumentException.
    private static Bitmap drawAndIdle(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ReplicaReaderHost.idle();
        return bitmap;
    }
}

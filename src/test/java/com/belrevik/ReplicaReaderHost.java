/*
 * Builds a Robolectric activity that holds the replica reader view, and records in order each
 * event the view emits for REACT_TAG. Tests read that record through events(name) and
 * lastActivePageIds(). They build props with writePdf() and publication(). After a prop change
 * they must call idle() or waitForRendering(), because the paused main looper runs posted work
 * only when it is idled.
 */
package com.belrevik;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pdfviewer.view.PdfViewer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part for the replica reader, with no JavaScript runtime: a themed React
 * context whose JS event emitter records the events, the view manager and its view in an activity.
 * Tests set props by calling the manager's @ReactProp setters, as React Native's prop updater does.
 */
class ReplicaReaderHost {
    /**
     * This is the tag the view is created with; the emitter drops events addressed to any other
     * tag.
     */
    static final int REACT_TAG = 11;

    static class Event {
        final String name;
        final ReadableMap payload;

        Event(String name, ReadableMap payload) {
            this.name = name;
            this.payload = payload;
        }
    }

    /**
     * Holds every event for REACT_TAG in arrival order; it is never cleared, so the filters below
     * see the whole test.
     */
    final List<Event> events = new ArrayList<>();
    /**
     * setup() takes the activity through create, start and resume, so the content view set in the
     * constructor is attached to a visible window.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final RCTReplicaReaderManager manager;
    final PdfViewer<RCTInterstitialManager> view;

    ReplicaReaderHost() {
        ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplicationContext());
        RCTEventEmitter emitter = new RCTEventEmitter() {
            @Override
            public void receiveEvent(int targetTag, String eventName, WritableMap payload) {
                if (targetTag == REACT_TAG) {
                    events.add(new Event(eventName, payload));
                }
            }

            @Override
            public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
            }
        };
        // getJSModule returns the recording emitter whatever interface is asked for; the unchecked
        // cast holds only for RCTEventEmitter, so a request for any other module fails at the
        // caller with ClassCastException.
        ThemedReactContext themedContext = new ThemedReactContext(reactContext, activity) {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return (T) emitter;
            }
        };
        manager = new RCTReplicaReaderManager(reactContext);
        view = manager.createView(REACT_TAG, themedContext, null, null, null);
        // Filling the activity gives the viewer, and so its pages, a non-zero size once it is laid
        // out.
        activity.setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    static void idle() {
        // Advances the paused main looper by 400 ms and runs every task due within that time,
        // delayed tasks included.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Lets the rendering thread finish, then runs what it posted.
     */
    static void waitForRendering() throws InterruptedException {
        // Ten real 50 ms sleeps, 500 ms in all, give wall time that the looper clock does not
        // provide. Each sleep is followed by idle(), so the looper clock advances 4 s in total.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    ViewPager2 pager() {
        // Relies on the pager being the viewer's first child.
        return (ViewPager2) view.getChildAt(0);
    }

    List<Event> events(String name) {
        List<Event> named = new ArrayList<>();
        for (Event event : events) {
            if (event.name.equals(name)) {
                named.add(event);
            }
        }
        return named;
    }

    /**
     * Returns the ids from the latest onActivePageChanged event, or an empty list if none was
     * sent. They come back as Double because publication() stores them as 100.0 + i.
     */
    List<Double> lastActivePageIds() {
        List<Event> pageChanges = events("onActivePageChanged");
        List<Double> ids = new ArrayList<>();
        if (!pageChanges.isEmpty()) {
            for (Object id : pageChanges.get(pageChanges.size() - 1).payload.getArray("publicationPageIds").toArrayList()) {
                ids.add((Double) id);
            }
        }
        return ids;
    }

    /**
     * A one-page PDF file of the given size in points.
     */
    File writePdf(String name, int width, int height) throws IOException {
        // Only the MediaBox is read back, by ShadowPdfRenderer's pattern, so its "0 0 width
        // height" form must stay as written.
        String pdf = "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1>> endobj\n"
                + "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]>> endobj\n"
                + "trailer <</Root 1 0 R>>\n%%EOF\n";
        // A second call with the same name overwrites the file in the cache directory.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 writes each character as one byte, which is the same charset the shadow
            // decodes with.
            out.write(pdf.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    /**
     * A publication whose page i has id 100 + i; a null path is a page not downloaded yet.
     */
    static JavaOnlyMap publication(int id, String... pdfPaths) {
        JavaOnlyArray pages = new JavaOnlyArray();
        for (int i = 0; i < pdfPaths.length; i++) {
            // A null path becomes "", page numbers start at 1 and ids start at 100.0. For example,
            // publication(1, a, null) gives pages 1 and 2 with ids 100.0 and 101.0, and the second
            // page has no PDF.
            pages.pushMap(JavaOnlyMap.of("pdfPath", pdfPaths[i] == null ? "" : pdfPaths[i], "imagePath", "",
                    "pageNumber", i + 1, "publicationPageId", 100.0 + i, "enrichmentCoordinates", new JavaOnlyArray()));
        }
        return JavaOnlyMap.of("id", id, "pages", pages);
    }

    ViewGroup pageView(String tag) {
        // Tests look pages up by tags such as "page-0" and "interstitial-1".
        return view.findViewWithTag(tag);
    }
}

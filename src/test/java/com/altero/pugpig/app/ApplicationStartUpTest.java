/*
 * Starts the reader library, drives one activity through a full lifecycle, and checks four things:
 * the calls reaching the manifest's delegate, the became-active notification, the two URL schemes,
 * and the licence toast.
 */
package com.altero.pugpig.app;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartUpTest {
    private final ArrayList<String> posted = new ArrayList<String>();

    /**
     * Registered by its name "becameActive" in addObserver, so that string and this method name
     * must match.
     */
    void becameActive(Notification note) { posted.add(note.name()); }

    @Test
    public void startUpCreatesTheManifestDelegateAndTellsItOfEachLifecycleStep() throws Exception {
        ReaderTestSupport.initialise();
        // The cast works only because ReaderTestSupport.initialise wrote RecordingDelegate's class
        // name into the manifest meta-data.
        ReaderTestSupport.RecordingDelegate delegate = (ReaderTestSupport.RecordingDelegate) Application.delegate();
        NotificationCenter.addObserver(this, "becameActive", Application.DidBecomeActiveNotification, null);

        ActivityController<StandardViewController> controller = Robolectric.buildActivity(StandardViewController.class).setup();
        // setup gives didFinishLaunching and the first didBecomeActive; pause and stop add
        // willResignActive and didEnterBackground; start and resume then add willEnterForeground
        // and the second didBecomeActive.
        controller.pause().stop();
        controller.start().resume();

        assertEquals(Arrays.asList("didFinishLaunching", "didBecomeActive", "willResignActive", "didEnterBackground",
                "willEnterForeground", "didBecomeActive"),
                delegate.calls);
        assertEquals(Arrays.asList(Application.DidBecomeActiveNotification, Application.DidBecomeActiveNotification), posted);
        // new URL throws MalformedURLException for a protocol with no handler, so these lines pass
        // only once the library's URL handler factory is installed.
        assertEquals("kgdoccache", new URL("kgdoccache://cache/page.html").getProtocol());
        assertEquals("pugpig", new URL("pugpig://cmd/onClick").getProtocol());
        // No licence file ships: the licence check refuses and says so, and the app goes on.
        ReaderTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("evaluation copy"));
    }
}

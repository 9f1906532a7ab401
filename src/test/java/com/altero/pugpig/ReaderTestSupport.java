package com.altero.pugpig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ApplicationDelegate;
import com.altero.pugpig.net.DocumentManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.FeedServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the reader library as the app does (manifest meta-data naming the delegate), runs the
 * feed server stand-in on the sample editions, and waits on the main looper. The library keeps
 * process-wide state, so every test class shares one start and one server.
 */
public class ReaderTestSupport {
    /** The delegate the manifest meta-data names in these tests; it records each call. */
    public static class RecordingDelegate implements ApplicationDelegate {
        public final ArrayList<String> calls = new ArrayList<String>();
        public void didFinishLaunching() { calls.add("didFinishLaunching"); }
        public void didBecomeActive() { calls.add("didBecomeActive"); }
        public void willResignActive() { calls.add("willResignActive"); }
        public void didEnterBackground() { calls.add("didEnterBackground"); }
        public void willEnterForeground() { calls.add("willEnterForeground"); }
    }

    private static FeedServer server;

    /** Puts the ApplicationDelegate meta-data into the package, as the manifest would. */
    private static void nameDelegateInManifest() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName);
        if (info.applicationInfo.metaData == null)
            info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("ApplicationDelegate", RecordingDelegate.class.getName());
    }

    /**
     * Starts the library once per test process. Application holds its context weakly and starts
     * only once (the URL handler factory can be set once per JVM), while Robolectric gives each
     * test a new application: so later tests point Application's context at the current one.
     */
    public static void initialise() {
        nameDelegateInManifest();
        Application.initialise(RuntimeEnvironment.getApplication());
        if (Application.context() != RuntimeEnvironment.getApplication())
            pointAtCurrentApplication();
    }

    /** Points Application's weakly held context at this test's application. */
    public static void pointAtCurrentApplication() {
        try {
            Field context = Application.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, new WeakReference<Context>(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static synchronized String baseUrl() throws IOException {
        if (server == null) {
            server = new FeedServer(new File("stubs/editions"), 0);
            server.start();
        }
        return server.baseUrl();
    }

    /** Fetches the editions feed into the shared DocumentManager, without downloading. */
    public static int loadFeed() throws IOException {
        initialise();
        final int[] added = { -1 };
        DocumentManager.sharedManager().addDocumentsFromOPDSFeedURL(new URL(baseUrl() + "editions.xml"), false, false, n -> added[0] = n);
        waitFor(() -> added[0] >= 0);
        return added[0];
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    /** Runs the main looper until the condition holds (the given time at most). */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

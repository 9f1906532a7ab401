/*
 * Builds the package against a ReactApplicationContext, takes its first native module and first
 * view manager, and initialises the module. It then drives preload, clear, impression and view
 * calls as JS would. The module's work is posted to the main looper, so each helper idles the
 * looper before reading a result. Outcomes are read from RecordingPromise fields and from messages
 * logged under the tag "Ads", matched exactly by logged.
 */
package com.zalrovik;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.garnotra.custombannerad.BannerAdView;
import com.garnotra.nativecustomformatad.OptimizedImageAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part: builds the package with a ReactApplicationContext, takes its module and
 * view manager, and calls them as JS would. Ads come from the ads SDK stand-in, which logs what it
 * records under the tag "Ads".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZalroVikPackageTest.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class ZalroVikPackageTest {

    /** React Native's native arrays need its JNI library; its pure-Java JavaOnlyArray takes their place. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableArray createArray() {
            // Returning a JavaOnlyArray lets the tests cast promise values to JavaOnlyArray and
            // read them with toArrayList.
            return new JavaOnlyArray();
        }
    }

    /**
     * All three are rebuilt before each test, so no preloaded unit carries over between tests.
     */
    private ReactApplicationContext reactContext;
    private ZalroVikModule module;
    private ZalroVikViewManager viewManager;

    @Before
    public void createPackage() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ZalroVikPackage zalroVikPackage = new ZalroVikPackage();
        // Takes index 0 of each list; the cast throws if the package lists something else first.
        module = (ZalroVikModule) zalroVikPackage.createNativeModules(reactContext).get(0);
        viewManager = (ZalroVikViewManager) zalroVikPackage.createViewManagers(reactContext).get(0);
        RecordingPromise initialized = new RecordingPromise();
        module.initialize(initialized);
        // Initialisation completes on the main looper, so the promise is only settled after this
        // idle.
        shadowOf(getMainLooper()).idle();
        assertTrue(initialized.resolved);
    }

    private RecordingPromise preload(JavaOnlyMap request) {
        RecordingPromise promise = new RecordingPromise();
        module.preloadAdUnit(request, promise);
        shadowOf(getMainLooper()).idle();
        return promise;
    }

    private static JavaOnlyMap bannerRequest(String adUnitId) {
        // A 320x50 banner with one string of targeting, which the module logs as
        // Bundle[{section=news}].
        return JavaOnlyMap.of("adUnitId", adUnitId, "adSize", JavaOnlyMap.of("width", 320, "height", 50),
                "customTargeting", JavaOnlyMap.of("section", "news"));
    }

    private static JavaOnlyMap customFormatRequest(String adUnitId) {
        // formatId makes this a custom-format request. Its array targeting is logged joined as
        // "a,b".
        return JavaOnlyMap.of("adUnitId", adUnitId, "formatId", "12345",
                "customTargeting", JavaOnlyMap.of("tags", JavaOnlyArray.of("a", "b")));
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private List<Object> preloadedIds() {
        RecordingPromise ids = new RecordingPromise();
        module.getPreloadedAdUnitIds(ids);
        // Copied into a new list so tests can use it freely, whatever toArrayList returns.
        return new ArrayList<>(((JavaOnlyArray) ids.value).toArrayList());
    }

    @Test
    public void preloadsBannerAndCustomFormatAdsAndRecordsTheirImpressions() {
        RecordingPromise banner = preload(bannerRequest("/1/banner"));
        RecordingPromise custom = preload(customFormatRequest("/1/custom"));

        assertTrue(banner.resolved);
        assertTrue(custom.resolved);
        assertTrue(logged("Load ad for /1/banner with targeting Bundle[{section=news}]"));
        assertTrue(logged("Load 12345 ad for /1/custom with targeting Bundle[{tags=a,b}]"));
        // A banner request yields a BannerAdView, and a custom-format request yields an
        // OptimizedImageAdView whose image view already has a drawable.
        assertTrue(module.getAdView("/1/banner") instanceof BannerAdView);
        OptimizedImageAdView customView = (OptimizedImageAdView) module.getAdView("/1/custom");
        assertNotNull(((ImageView) customView.findViewById(R.id.ad_image_view)).getDrawable());
        List<Object> ids = preloadedIds();
        assertEquals(2, ids.size());
        // The size and containsAll checks together ignore order but reject duplicates or extra
        // IDs.
        assertTrue(ids.containsAll(Arrays.asList("/1/banner", "/1/custom")));

        module.recordImpressionWithAdUnitId("/1/banner");
        module.recordImpressionWithAdUnitId("/1/custom");
        // The two kinds log different texts: "Manual impression recorded" for a banner and
        // "Impression recorded" for a custom format.
        assertTrue(logged("Manual impression recorded for /1/banner"));
        assertTrue(logged("Impression recorded for /1/custom"));
    }

    @Test
    public void failedPreloadsRejectAndCacheNothing() {
        // An empty ID is rejected with a different message for each kind, and neither is added to
        // the preloaded IDs.
        RecordingPromise custom = preload(customFormatRequest(""));
        RecordingPromise banner = preload(bannerRequest(""));

        assertEquals("Invalid ad unit ID", custom.rejection);
        assertEquals("Ad unit ID cannot be null or empty", banner.rejection);
        assertTrue(preloadedIds().isEmpty());
    }

    @Test
    public void clearAdUnitsResolvesWithTheUnitsLeftAndClearedUnitsRecordNothing() {
        preload(bannerRequest("/1/a"));
        preload(bannerRequest("/1/b"));

        RecordingPromise cleared = new RecordingPromise();
        // "/1/unknown" was never preloaded and is skipped without failing. The promise resolves
        // with the IDs still loaded, here only "/1/b".
        module.clearAdUnits(JavaOnlyArray.of("/1/a", "/1/unknown"), cleared);

        assertEquals(Arrays.asList("/1/b"), ((JavaOnlyArray) cleared.value).toArrayList());
        assertNull(module.getAdView("/1/a"));
        // The cleared unit's ad view is gone, so recording an impression logs nothing.
        module.recordImpressionWithAdUnitId("/1/a");
        assertFalse(logged("Manual impression recorded for /1/a"));
    }

    @Test
    public void viewShowsThePreloadedAdAndRecordsAnImpressionWhenItsParentIsInView() {
        preload(bannerRequest("/1/banner"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout interstitial = new FrameLayout(activity);
        // The view's parent id is what the "id" extra of an "interstitial-in-view" broadcast is
        // compared against.
        interstitial.setId(7);
        activity.setContentView(interstitial);

        // React Native's prop updater logs through Fresco's FLog, which this build doesn't ship: the prop
        // setter is called as that updater would.
        ZalroVikView view = viewManager.createViewInstance(new ThemedReactContext(reactContext, activity));
        viewManager.setAdUnitId(view, "/1/banner");
        interstitial.addView(view);
        // The view hosts the very instance the module preloaded, not a copy.
        assertSame(module.getAdView("/1/banner"), view.getChildAt(0));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Id 8 does not match the parent's id 7, so no impression is recorded even after a second
        // of looper time.
        broadcasts.sendBroadcast(new Intent("interstitial-in-view").putExtra("id", 8));
        // idleFor advances the clock, so delayed tasks posted after the broadcast also run before
        // the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(logged("Manual impression recorded for /1/banner"));

        broadcasts.sendBroadcast(new Intent("interstitial-in-view").putExtra("id", 7));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(logged("Manual impression recorded for /1/banner"));
    }
}

/*
 * Wraps the Google Mobile Ads SDK entry points: starting the SDK, marking a test device and
 * opening the ad inspector. A process-wide flag records that initialization has finished, so other
 * code can check it before loading ads.
 */
package com.garnotra;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Collections;

/**
 * Starts the Google Mobile Ads SDK once per process. Ads are loaded only after it is initialized.
 */
public class GamInitializer {
    /**
     * Declared volatile so that the write from the completion callback is seen by readers on any
     * thread.
     */
    private static volatile boolean initialized = false;

    public interface GAMInitializationListener {
        void onInitialized();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, final GAMInitializationListener listener) {
        // The flag is set before the listener runs, so inside the listener isInitialized() already
        // returns true.
        MobileAds.initialize(context, status -> {
            initialized = true;
            listener.onInitialized();
        });
    }

    public static void registerAsTestDevice(String deviceId) {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Collections.singletonList(deviceId))
                .build());
    }

    public static void showAdInspector(Context context, OnAdInspectorClosedListener listener) {
        MobileAds.openAdInspector(context, listener);
    }
}

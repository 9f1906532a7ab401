/*
 * Builds an Ad Manager request for one banner and starts loading it into a new BannerAdView. The
 * outcome is reported through the shared AdLoaderListener, keyed by ad unit and request id. The
 * listener is attached before the load is queued on the main thread, so load callbacks reach it.
 */
package com.garnotra.custombannerad;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.garnotra.AdLoaderListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.util.ThreadExecutor;

import java.util.List;
import java.util.Map;

public class BannerAdLoader {
    private static final String TAG = BannerAdLoader.class.getSimpleName();
    private final Context context;
    private final AdLoaderListener adLoaderListener;

    public BannerAdLoader(Context context, AdLoaderListener adLoaderListener) {
        this.context = context;
        this.adLoaderListener = adLoaderListener;
    }

    /**
     * Each call creates its own view and request; size must hold integer width and height entries,
     * which the view reads.
     */
    public void preloadAd(
            @NonNull String adUnitId,
            @NonNull ReadableMap size,
            @NonNull String requestId,
            @Nullable Map<String, List<String>> customTargeting
    ) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        BannerAdView bannerAd = new BannerAdView(context, adUnitId, size);

        // Each key's whole value list is added as one targeting entry; a null map sends no custom
        // targeting.
        if (customTargeting != null) {
            for (Map.Entry<String, List<String>> entry : customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }

        try {
            bannerAd.setAdListener(this.adLoaderListener, adUnitId, requestId, bannerAd);
            ThreadExecutor.runOnMainThread(() -> bannerAd.loadAd(builder.build()));
        } catch (Exception e) {
            // A null exception message falls back to a fixed text, so the listener gets a non-null
            // reason in this branch.
            String errorMessage = e.getMessage() == null ? "Failed to load ad" : e.getMessage();
            Log.e(TAG, "Failed to load ad: " + errorMessage);
            adLoaderListener.onAdFailedToLoad(adUnitId, errorMessage, requestId);
        }
    }
}

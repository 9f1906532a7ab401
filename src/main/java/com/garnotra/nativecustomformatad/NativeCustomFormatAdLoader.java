/*
 * Loads Ad Manager native custom-format ads and turns each into an inflated OptimizedImageAdView
 * for the AdLoaderListener. preloadAd builds a request with optional targeting, then a fresh
 * AdLoader whose callbacks capture the ad unit and request ids. Each result is therefore reported
 * under the ids of the call that started it. A loaded ad that the view rejects is reported as a
 * failure, not as a load.
 */
package com.garnotra.nativecustomformatad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnotra.AdLoaderListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.zalrovik.R;

import java.util.List;
import java.util.Map;

public class NativeCustomFormatAdLoader {
    private static final String TAG = NativeCustomFormatAdLoader.class.getSimpleName();
    private final Context context;
    private final AdLoaderListener adLoaderListener;

    public NativeCustomFormatAdLoader(Context context, AdLoaderListener adLoaderListener) {
        this.context = context;
        this.adLoaderListener = adLoaderListener;
    }

    /**
     * templateId is the custom format id registered with the loader; requestId is only echoed back
     * in listener calls.
     */
    public void preloadAd(
            @NonNull String adUnitId,
            @NonNull String templateId,
            @NonNull String requestId,
            @Nullable Map<String, List<String>> customTargeting
    ) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // Each key's whole value list is added as one targeting entry; a null map sends no custom
        // targeting.
        if (customTargeting != null) {
            for (Map.Entry<String, List<String>> entry : customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }

        // A new loader is built per call rather than reused, binding this call's ids into its
        // listeners.
        AdLoader adLoader = this.getAdLoaderForRequest(adUnitId, templateId, requestId);
        adLoader.loadAd(builder.build());
    }

    private AdLoader getAdLoaderForRequest(
            @NonNull final String adUnitId,
            @NonNull final String templateId,
            @NonNull final String requestId
    ) {
        // The third argument to forCustomFormatAd is the custom click listener; passing null
        // registers none.
        return new AdLoader.Builder(this.context, adUnitId)
                .forCustomFormatAd(
                        templateId,
                        new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                            @Override
                            public void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd ad) {
                                LayoutInflater inflater =
                                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Inflated with no parent, so the view gets no layout params from
                                // a container. The layout's root must be an OptimizedImageAdView,
                                // or the cast throws.
                                OptimizedImageAdView view =
                                        (OptimizedImageAdView) inflater
                                                .inflate(R.layout.optimized_image_ad_view, null);

                                try {
                                    view.setNativeCustomFormatAd(ad);
                                } catch (InvalidNativeCustomFormatAdException e) {
                                    // The exception message becomes the failure reason and the
                                    // loaded callback is skipped, so this ad yields exactly one
                                    // report.
                                    adLoaderListener.onAdFailedToLoad(
                                            adUnitId,
                                            e.getMessage(),
                                            requestId
                                    );
                                    return;
                                }

                                adLoaderListener.onAdLoaded(adUnitId, view, requestId);
                            }
                        },
                        null
                )
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // SDK load errors are logged as warnings and forwarded with the SDK's own
                        // message.
                        String errorMessage = loadAdError.getMessage();
                        Log.w(TAG, "Ad failed to load for adUnitId: "
                                + adUnitId
                                + " with error: "
                                + errorMessage);
                        adLoaderListener.onAdFailedToLoad(adUnitId, errorMessage,
                                requestId);
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .build()
                )
                .build();
    }
}

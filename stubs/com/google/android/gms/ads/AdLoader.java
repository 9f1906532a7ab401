// Stand-in for Google's ads SDK (com.google.android.gms.ads.AdLoader): loads no real ad. A load reports on the main
// looper: failed when the ad unit ID is empty, else a custom format ad whose every image asset is a plain grey
// placeholder. Its clicks and impressions are only logged (tag "Ads").
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * The builder records the ad unit ID, format ID and listeners, which loadAd's task reads; a load
 * with a non-empty ID needs forCustomFormatAd called first. Each load hands a new placeholder ad
 * to the loaded listener; its clicks reach the click listener when one is set.
 */
public final class AdLoader {
    private static final String TAG = "Ads";
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "Load " + builder.formatId + " ad for " + builder.adUnitId + " with targeting " + request.getCustomTargeting());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(builder.adUnitId)) {
                if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID"));
                }
                return;
            }
            builder.loadedListener.onCustomFormatAdLoaded(new PlaceholderCustomFormatAd(builder));
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private String formatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
        private NativeCustomFormatAd.OnCustomClickListener clickListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forCustomFormatAd(String formatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.formatId = formatId;
            this.loadedListener = loadedListener;
            this.clickListener = clickListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /**
         * Ignores the options; the SDK applies them to loaded ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static final class PlaceholderCustomFormatAd implements NativeCustomFormatAd {
        private final Builder builder;

        PlaceholderCustomFormatAd(Builder builder) {
            this.builder = builder;
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            return new NativeAd.Image() {
                @Override
                public Drawable getDrawable() {
                    return new ColorDrawable(Color.LTGRAY);
                }
            };
        }

        @Override
        public void performClick(String assetName) {
            Log.i(TAG, "Click on " + assetName + " recorded for " + builder.adUnitId);
            if (builder.clickListener != null) {
                builder.clickListener.onCustomClick(this, assetName);
            }
        }

        @Override
        public void recordImpression() {
            Log.i(TAG, "Impression recorded for " + builder.adUnitId);
        }

        @Override
        public void destroy() {
        }
    }
}

/*
 * Wraps a native custom-format ad that carries a portrait image, a landscape image or both, under
 * fixed asset keys. Construction rejects an ad with neither, so a constructed instance holds at
 * least one image. Each image getter pairs the image with a callback that records a click on that
 * same asset key. Impression recording runs on the main thread.
 */
package com.garnotra.nativecustomformatad;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.util.ThreadExecutor;

public class OptimizedImageNativeCustomFormatAd {
    /**
     * Asset names looked up on the ad; the same keys select images and identify clicks.
     */
    private static final String PORTRAIT_IMAGE_KEY = "ImagePortrait";
    private static final String LANDSCAPE_IMAGE_KEY = "ImageLandscape";
    private final NativeCustomFormatAd nativeCustomFormatAd;

    /**
     * Throws when the ad is null or has no image under either key; the field is assigned only
     * after this check passes.
     */
    public OptimizedImageNativeCustomFormatAd(NativeCustomFormatAd nativeCustomFormatAd)
            throws InvalidNativeCustomFormatAdException {
        if (!isValidCustomFormatAdData(nativeCustomFormatAd)) {
            throw new InvalidNativeCustomFormatAdException("Invalid custom format ad data." +
                    " Missing portrait & landscape image.");
        }

        this.nativeCustomFormatAd = nativeCustomFormatAd;
    }

    @Nullable
    public OptimizedAdImage getPortraitAdImage() {
        if (this.nativeCustomFormatAd == null) {
            return null;
        }
        NativeAd.Image image = this.nativeCustomFormatAd.getImage(PORTRAIT_IMAGE_KEY);
        if (image == null) {
            return null;
        }
        // The method reference ties a click on this wrapper to the portrait asset, so callers need
        // no key.
        return new OptimizedAdImage(image, this::recordClickOnPortraitImage);
    }

    @Nullable
    public OptimizedAdImage getLandscapeAdImage() {
        if (this.nativeCustomFormatAd == null) {
            return null;
        }
        NativeAd.Image image = this.nativeCustomFormatAd.getImage(LANDSCAPE_IMAGE_KEY);
        if (image == null) {
            return null;
        }
        return new OptimizedAdImage(image, this::recordClickOnLandscapeImage);
    }

    /**
     * The impression is recorded on the main thread, regardless of the calling thread.
     */
    public void recordImpression() {
        ThreadExecutor.runOnMainThread(() -> {
            this.nativeCustomFormatAd.recordImpression();
        });
    }

    public void destroy() {
        this.nativeCustomFormatAd.destroy();
    }

    /**
     * Lets views show an image and report its click without access to the underlying ad.
     */
    protected static class OptimizedAdImage {
        private final NativeAd.Image image;
        private final OnOptimizedAdImageClicked onOptimizedAdImageClicked;

        public OptimizedAdImage(NativeAd.Image image, OnOptimizedAdImageClicked onOptimizedAdImageClicked) {
            this.image = image;
            this.onOptimizedAdImageClicked = onOptimizedAdImageClicked;
        }

        public Drawable getDrawable() {
            return this.image.getDrawable();
        }
        public void recordClick() {
            this.onOptimizedAdImageClicked.onOptimizedAdImageClicked();
        }
    }

    protected interface OnOptimizedAdImageClicked {
        public void onOptimizedAdImageClicked();
    }


    private static boolean isValidCustomFormatAdData(NativeCustomFormatAd nativeCustomFormatAd) {
        if (nativeCustomFormatAd == null) {
            return false;
        }

        final NativeAd.Image portraitImage = nativeCustomFormatAd.getImage(PORTRAIT_IMAGE_KEY);
        final NativeAd.Image landscapeImage = nativeCustomFormatAd.getImage(LANDSCAPE_IMAGE_KEY);
        // One image is enough: an ad with only a landscape image is valid, and its portrait getter
        // then returns null.
        return portraitImage != null || landscapeImage != null;
    }

    private void recordClickOnPortraitImage() {
        this.nativeCustomFormatAd.performClick(PORTRAIT_IMAGE_KEY);
    }

    private void recordClickOnLandscapeImage() {
        this.nativeCustomFormatAd.performClick(LANDSCAPE_IMAGE_KEY);
    }
}

/*
 * Displays an optimized image custom format ad. Setting the ad wraps it and shows an image, and
 * each configuration change picks the image again for the new orientation. registerImpression and
 * destroy pass through to the wrapped ad. Destroy also drops the ad, so later calls do nothing and
 * rotation no longer redraws.
 */
package com.garnotra.nativecustomformatad;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnotra.GamAdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.zalrovik.R;

/**
 * Shows the image of an optimized image ad that suits the current orientation, falling back to the
 * other one. A tap records a click on the image shown. Root of the optimized_image_ad_view layout.
 */
public class OptimizedImageAdView extends GamAdView {
    private OptimizedImageNativeCustomFormatAd ad;

    public OptimizedImageAdView(@NonNull Context context) {
        super(context);
    }

    public OptimizedImageAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeCustomFormatAd(NativeCustomFormatAd nativeCustomFormatAd)
            throws InvalidNativeCustomFormatAdException {
        // If the wrapper constructor throws InvalidNativeCustomFormatAdException, the ad field
        // keeps its earlier value.
        ad = new OptimizedImageNativeCustomFormatAd(nativeCustomFormatAd);
        showImage();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before an ad is set, or after destroy, there is nothing to redraw.
        if (ad != null) {
            showImage();
        }
    }

    private void showImage() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        OptimizedImageNativeCustomFormatAd.OptimizedAdImage image =
                landscape ? ad.getLandscapeAdImage() : ad.getPortraitAdImage();
        // When the image for the current orientation is missing, the image for the other
        // orientation is used.
        if (image == null) {
            image = landscape ? ad.getPortraitAdImage() : ad.getLandscapeAdImage();
        }
        // The click lambda needs a final copy. Each redraw sets a new listener, so a click is
        // recorded on the image shown at that moment.
        final OptimizedImageNativeCustomFormatAd.OptimizedAdImage shown = image;
        ImageView imageView = findViewById(R.id.ad_image_view);
        imageView.setImageDrawable(shown.getDrawable());
        imageView.setOnClickListener(v -> shown.recordClick());
    }

    @Override
    public void registerImpression() {
        if (ad != null) {
            ad.recordImpression();
        }
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}

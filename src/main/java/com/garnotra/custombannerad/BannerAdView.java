/*
 * Hosts a Google Ad Manager banner inside an inflated container and keeps it sized to this view's
 * current dimensions. The size-taking constructor builds the inner AdManagerAdView hidden. A
 * loader then calls setAdListener and loadAd, and on a non-empty load the banner is resized and
 * handed to the AdLoaderListener. A pre-draw listener compares the configuration orientation with
 * the view's shape; when they agree and the orientation has changed since the last resize, it
 * resizes the banner and fades it in. If init cannot find the container, the banner field stays
 * null and the methods that check it return without acting.
 */
package com.garnotra.custombannerad;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.garnotra.AdLoaderListener;
import com.garnotra.GamAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.zalrovik.R;
import com.util.ThreadExecutor;

public class BannerAdView extends GamAdView {
    private static final String TAG = BannerAdView.class.getSimpleName();
    /**
     * Container found in the inflated layout; after init it holds the banner as its only child.
     */
    private ViewGroup adContainerView;
    /**
     * Null until init succeeds and again after destroy; registerImpression, destroy, loadAd and
     * setAdListener test it before use.
     */
    private AdManagerAdView bannerAdView;
    // should update this value onpredraw
    private int currentOrientation = 0;

    public BannerAdView(@NonNull Context context) {
        super(context);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width and height are read as integers and passed straight to AdSize, which takes
     * density-independent pixels. This is the only constructor that calls init, so views made with
     * the other two never hold a banner.
     */
    public BannerAdView(
            @NonNull final Context context,
            @NonNull final String adUnitId,
            @NonNull final ReadableMap size
    ) {
        super(context);
        int width = size.getInt("width");
        int height = size.getInt("height");
        this.init(context, adUnitId, new AdSize(width, height));
    }

    @Override
    public void registerImpression() {
        if (this.bannerAdView == null) {
            return;
        }
        // Manual impressions are recorded on the main thread, whatever thread calls this.
        ThreadExecutor.runOnMainThread(() -> {
            this.bannerAdView.recordManualImpression();
        });
    }

    @Override
    public void destroy() {
        if (this.bannerAdView == null) {
            return;
        }

        // Detaching before destroy leaves the container without the banner. Clearing the field
        // afterwards makes a second call return at once.
        if (this.bannerAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.bannerAdView.getParent()).removeView(this.bannerAdView);
        }

        this.bannerAdView.destroy();
        this.bannerAdView = null;
    }

    public void loadAd(AdManagerAdRequest request) {
        if (bannerAdView == null) {
            Log.e(TAG, "bannerAdView is null! Ensure it is initialized before calling loadAd().");
            return;
        }

        // Any failure from the SDK call is logged with the request's targeting and rethrown
        // unchecked, keeping the original exception as the cause.
        try {
            bannerAdView.loadAd(request);
        } catch (Exception e) {
            Log.e(TAG, "preloading banner ad failed: " + request.getCustomTargeting() + " with error: " + e.getMessage());
            throw new RuntimeException("Failed to load banner ad", e);
        }
    }

    /**
     * bannerView is the view handed to the listener on success and inspected for children; the
     * loader passes this same instance.
     */
    public void setAdListener(
            AdLoaderListener adLoaderListener,
            final String adUnitId,
            final String requestId,
            final BannerAdView bannerView
    ) {
        if (bannerAdView == null) {
            Log.e(TAG, "bannerAdView is null! Ensure it is initialized before calling loadAd().");
            return;
        }

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e(TAG, "Failed to load ad: " + adUnitId);
                adLoaderListener.onAdFailedToLoad(adUnitId, loadAdError.getMessage(), requestId);
            }

            @Override
            public void onAdLoaded() {
                // an empty view means no ad content was attached, so report it as no fill
                if (bannerView.getChildCount() == 0) {
                    Log.e(TAG, "Failed to load ad: " + adUnitId);
                    adLoaderListener.onAdFailedToLoad(
                            adUnitId,
                            "No fill: Ad content is empty",
                            requestId
                    );
                    return;
                }

                // Resizing before the listener is told means it receives a banner already laid out
                // to this view's current size.
                resizeBannerAdView();
                adLoaderListener.onAdLoaded(adUnitId, bannerView, requestId);
            }
        });
    }

    /**
     * Converts this view's pixel size to dp for the ad size: for example, 1080x540 px at density
     * 3.0 gives 360x180. The cast truncates, so 1081 px also gives 360.
     */
    public void resizeBannerAdView() {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        final int width = (int) (getWidth() / displayMetrics.density);
        final int height = (int) (getHeight() / displayMetrics.density);
        Log.d(TAG, "resize to: " + width + "x" + height);
        final AdSize size = new AdSize(width, height);
        this.bannerAdView.setAdSizes(size);
        ViewGroup.LayoutParams layoutParams = this.bannerAdView.getLayoutParams();
        // Wrap-content params let the measure pass below size the banner from its ad size rather
        // than from a fixed parent size.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.bannerAdView.setLayoutParams(layoutParams);
        // Measuring with unspecified specs and laying out from the top-left corner gives the
        // banner exactly its measured size.
        this.bannerAdView.measure(
                View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        this.bannerAdView.layout(0, 0, this.bannerAdView.getMeasuredWidth(), this.bannerAdView.getMeasuredHeight());
    }

    private void init(Context context, String adUnitId, final AdSize size) {
        // attachToRoot is true, so root is this view and the container is looked up among its
        // inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.banner_ad_view, this, true);

        adContainerView = root.findViewById(R.id.ad_view_container);
        if (adContainerView == null) {
            Log.e(TAG, "bannerAdContainerView is null. Ensure XML contains the correct ID.");
            return;
        }
        bannerAdView = new AdManagerAdView(context);
        // The banner starts fully transparent and only becomes visible through the fade-in in the
        // pre-draw listener.
        bannerAdView.setAlpha(0f);
        bannerAdView.setAdUnitId(adUnitId);
        bannerAdView.setAdSizes(size);

        // Clearing first ensures the banner is the container's sole child.
        adContainerView.removeAllViews();
        adContainerView.addView(bannerAdView);

        Log.d(TAG, "bannerAdView initialized successfully: " + bannerAdView.getAdUnitId());

        final ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(() -> {
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            final int width = (int) (getWidth() / displayMetrics.density);
            final int height = (int) (getHeight() / displayMetrics.density);
            Log.d(TAG, "onPreDraw: " + currentOrientation + " vs " + getResources().getConfiguration().orientation);
            Log.d(TAG, "onPreDraw size: " + width + "x" + height);
            // A square view is neither landscape nor portrait, so it is never compatible and never
            // triggers a resize.
            boolean isViewLandscape = width > height;
            boolean isConfigLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean isViewPortrait = height > width;
            // Compatible means the configuration orientation agrees with the view's actual shape,
            // for example a portrait configuration with a taller-than-wide view.
            boolean isCompatible = (
                    (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isViewPortrait) ||
                            (isConfigLandscape && isViewLandscape)
            );
            // Check should draw
            final boolean shouldDraw = currentOrientation == getResources().getConfiguration().orientation &&
                    currentOrientation != Configuration.ORIENTATION_UNDEFINED && isCompatible;
            // currentOrientation starts at 0, which is ORIENTATION_UNDEFINED, so the first
            // compatible pass with a defined orientation resizes. After that, a resize happens
            // only when the orientation changes, for example from portrait to landscape with a
            // wider-than-tall view.
            final boolean shouldResize = isCompatible &&
                    (currentOrientation != getResources().getConfiguration().orientation) &&
                    getResources().getConfiguration().orientation != Configuration.ORIENTATION_UNDEFINED;
            Log.d(TAG, "onPreDraw shouldResize: " + shouldResize + " should draw: " + shouldDraw);
            if (shouldResize) {
                this.bannerAdView.setAlpha(0);
                this.resizeBannerAdView();
                // Posting the fade to the banner's queue runs it after the current pass; it waits
                // 300 ms, then animates alpha to 1 over 500 ms.
                this.bannerAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        // fade in after a short delay
                        bannerAdView.animate().alpha(1).setStartDelay(300).setDuration(500);
                    }
                });
                // Recording the orientation only after resizing stops later passes in the same
                // orientation from hiding and resizing the banner again.
                currentOrientation = getResources().getConfiguration().orientation;
            }
            // Returning true lets every draw proceed, whether or not a resize happened.
            return true;
        });
    }
}

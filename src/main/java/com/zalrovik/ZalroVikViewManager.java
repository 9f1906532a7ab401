/*
 * Creates ZalroVikView instances for React. When the adUnitId prop is set, it fetches the matching
 * preloaded ad view from the shared ZalroVikModule and places it in the view.
 */
package com.zalrovik;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.garnotra.GamAdView;

/**
 * Exposes ZalroVikView to React. It can only show ads already preloaded through the shared
 * module.
 */
public class ZalroVikViewManager extends SimpleViewManager<ZalroVikView> {
    private static final String REACT_CLASS = "ZalroVikView";
    private static final String TAG = "NativeCustomFormatAdLoader";

    /**
     * One value is held by the manager, not one per view. Each setAdUnitId call overwrites it just
     * before the lookup.
     */
    private String adUnitId = null;
    private ReadableMap adSize;
    private final ZalroVikModule zalroVikModule;

    public ZalroVikViewManager(ReactApplicationContext context, ZalroVikModule zalroVikModule) {
        this.zalroVikModule = zalroVikModule;
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @NonNull
    @Override
    public ZalroVikView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new ZalroVikView(reactContext);
    }

    @ReactProp(name = "adUnitId")
    public void setAdUnitId(ZalroVikView zalroVikView, String adUnitId) {
        this.adUnitId = adUnitId;
        setAdView(zalroVikView);
    }

    private void setAdView(ZalroVikView zalroVikView) {
        // A null ID, or an ad unit not yet preloaded, leaves the view unchanged with its loading
        // text. Nothing here tries again when a preload finishes later; only a new adUnitId prop
        // does.
        if(adUnitId != null) {
            GamAdView adView = zalroVikModule.getAdView(adUnitId);
            if(adView != null) {
                zalroVikView.setAdView(adView);
            }
        }
    }

    @ReactProp(name = "showDebugInfo")
    public void setShowDebugInfo(ZalroVikView zalroVikView, boolean showDebugInfo) {
        // no-op
    }
}

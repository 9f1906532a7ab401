/*
 * Connects native ad loaders to JavaScript through promises. initialize must succeed before any
 * preload can work. preloadAdUnit uses the banner loader when an adSize is given and the native
 * custom format loader otherwise. It stores the promise under a fresh random request ID, and the
 * matching listener later settles the promise and removes it. Loaded ad views are kept by ad unit
 * ID in loadedAds, which clearAdUnits, recordImpressionWithAdUnitId, getPreloadedAdUnitIds and the
 * view manager's getAdView calls all read or change.
 */
package com.zalrovik;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.garnotra.AdLoaderListener;
import com.garnotra.GamAdView;
import com.garnotra.GamInitializer;
import com.garnotra.custombannerad.BannerAdLoader;
import com.garnotra.nativecustomformatad.NativeCustomFormatAdLoader;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.zalrovik.model.AdUnitRequest;
import com.zalrovik.model.BannerAdUnitRequest;
import com.util.DeviceId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZalroVikModule extends ReactContextBaseJavaModule {

    private static final String TAG = ZalroVikModule.class.getSimpleName();
    private static final String REACT_MODULE_NAME = "ZalroVikModule";
    private final ReactApplicationContext reactApplicationContext;
    private final NativeCustomFormatAdLoader nativeCustomFormatAdLoader;

    private final BannerAdLoader bannerAdLoader;

    // adId -> GamAdView
    private final Map<String, GamAdView> loadedAds = new HashMap<>();
    /**
     * Maps request ID to the pending preload promise. An entry is added just before a loader is
     * called and removed once its promise is settled.
     */
    private final Map<String, Promise> activePreloadPromises = new HashMap<>();

    public ZalroVikModule(ReactApplicationContext context) {
        super(context);
        reactApplicationContext = context;
        nativeCustomFormatAdLoader = new NativeCustomFormatAdLoader(context, new AdLoaderListener() {
            @Override
            public void onAdLoaded(String adUnitId, GamAdView adManagerAdView, String requestId) {
                // A request ID missing from the map has already been settled or removed. A late or
                // repeated callback for it is therefore logged and dropped, so no promise is
                // settled twice.
                if (!activePreloadPromises.containsKey(requestId)) {
                    Log.d(TAG, String.format("onAdLoaded call ignored for request ID %s", requestId));
                    return;
                }

                // The view is stored by ad unit, not by request. A second preload of the same unit
                // replaces the stored view, and only the latest one can be shown or recorded.
                loadedAds.put(adUnitId, adManagerAdView);
                activePreloadPromises.get(requestId).resolve(null);
                activePreloadPromises.remove(requestId);
            }

            @Override
            public void onAdFailedToLoad(String adUnitId, String error, String requestId) {
                if (!activePreloadPromises.containsKey(requestId)) {
                    Log.d(TAG, String.format("onAdFailedToLoad call ignored for request ID %s", requestId));
                    return;
                }

                // A failure stores no view, and the loader's error text becomes the rejection
                // message.
                activePreloadPromises.get(requestId).reject(new Exception(error));
                activePreloadPromises.remove(requestId);
            }
        });
        // The banner listener keeps the same settle-once rule as the one above and writes into the
        // same two maps, so both ad types share one ID space.
        bannerAdLoader = new BannerAdLoader(context, new AdLoaderListener() {
            @Override
            public void onAdLoaded(String adUnitId, GamAdView adManagerAdView, String requestId) {
              if (!activePreloadPromises.containsKey(requestId)) {
                Log.d(TAG, String.format("onAdLoaded call ignored for request ID %s", requestId));
                return;
              }

              loadedAds.put(adUnitId, adManagerAdView);
              Log.d(TAG, "added loaded ad with ID: " + adUnitId + " adManagerAdView: " + adManagerAdView);


              activePreloadPromises.get(requestId).resolve(null);
              activePreloadPromises.remove(requestId);
            }

            @Override
            public void onAdFailedToLoad(String adId, String error, String requestId) {
                if (!activePreloadPromises.containsKey(requestId)) {
                    Log.d(TAG, String.format("onAdFailedToLoad call ignored for request ID %s", requestId));
                    return;
                }

                activePreloadPromises.get(requestId).reject(new Exception(error));
                activePreloadPromises.remove(requestId);
            }
        });
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_MODULE_NAME;
    }

    @ReactMethod
    public void initialize(final Promise promise) {
        // Skips setup when initialization has already happened, so repeated calls from JavaScript
        // resolve at once.
        boolean alreadyInitialized = GamInitializer.isInitialized();

        if (alreadyInitialized) {
            promise.resolve(null);
            return;
        }

        try {
            // The promise resolves only from this callback. Only an exception thrown synchronously
            // by initialize rejects it.
            GamInitializer.initialize(reactApplicationContext, new GamInitializer.GAMInitializationListener() {
                @Override
                public void onInitialized() {
                    promise.resolve(null);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "Failed to initialize GAM", e);
            promise.reject(e);
        }
    }

    @ReactMethod
    public void registerAsTestDevice() {
        try {
            // A null device ID skips registration silently. Any exception is only logged, and
            // because this method takes no promise, the caller is not told of a failure.
            String deviceId = DeviceId.getMd5DeviceId(reactApplicationContext);
            if(deviceId != null) {
                GamInitializer.registerAsTestDevice(deviceId);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to register as test device", e);
        }
    }

    @ReactMethod
    public void preloadAdUnit(ReadableMap readableMap, final Promise promise) {

        try {
            // A present, non-null adSize selects the banner path. A missing key or an explicit
            // null falls back to a native custom format request.
            if(readableMap.hasKey("adSize") && !readableMap.isNull("adSize")) {
                BannerAdUnitRequest bannerAdUnitRequest = BannerAdUnitRequest.fromReadableMap(readableMap);
                preloadBannerAdUnitRequest(bannerAdUnitRequest, promise);
            } else {
                AdUnitRequest adUnitRequest = AdUnitRequest.fromReadableMap(readableMap);
                preloadAdUnitRequest(adUnitRequest, promise);
            }
        } catch (Exception e) {
            Log.d(TAG, "ad preload failed: " + e.getMessage());
            // If the exception came after a promise was stored under its request ID, for example
            // from the native loader throwing, this removes that entry so a later listener
            // callback is ignored.
            activePreloadPromises.values().remove(promise);
            promise.reject(e);
        }
    }

    @ReactMethod
    public void clearAdUnits(ReadableArray adUnitIds, Promise promise) {
        // Each element becomes a string key. IDs with no loaded view are skipped without error,
        // and the promise resolves with the IDs still loaded.
        List<Object> ids = adUnitIds.toArrayList();
        ids.forEach(id -> {
            GamAdView adView = loadedAds.remove(id.toString());
        });
        promise.resolve(getPreloadedAdUnitIds());
    }

    @ReactMethod
    public void recordImpressionWithAdUnitId(String adUnitId) {
        // Looks up by ad unit ID, the same key the listeners store under. An unknown ID only logs
        // a warning.
        GamAdView adView = loadedAds.get(adUnitId);
        if (adView != null) {
            adView.registerImpression();
            Log.d("ZalroVikModule", "Ad with ID: " + adUnitId + " was viewed");
        } else {
            Log.w("ZalroVikModule", "Ad with ID: " + adUnitId + " could not be found");
        }
    }

    private void preloadAdUnitRequest(@NonNull AdUnitRequest request, final Promise promise) {
        // Rejects before storing the promise, so nothing is left in activePreloadPromises when
        // initialization has not happened.
        if (!GamInitializer.isInitialized()) {
            promise.reject(new IllegalStateException("GAM is not initialized"));
            return;
        }

        String requestId = getRequestId();
        // The promise must be stored before preloadAd is called, because the listener finds it
        // only through this request ID entry.
        activePreloadPromises.put(requestId, promise);
        nativeCustomFormatAdLoader.preloadAd(request.getAdUnitId(), request.getFormatId(), requestId, request.getCustomTargeting());
    }

    private void preloadBannerAdUnitRequest(@NonNull BannerAdUnitRequest request, final Promise promise) {
    if (!GamInitializer.isInitialized()) {
        Log.d(TAG, "GAM is not initialized");
        promise.reject(new IllegalStateException("GAM is not initialized"));
        return;
    }

    Log.d(TAG, "GAM is initialized");

    String adUnitId = request.getAdUnitId();
    ReadableMap adSize = request.getAdSize();
    Log.d(TAG, "Preload ad unitId: " + adUnitId);
    // Checked before a request ID is created, so invalid input never leaves a pending entry.
    if(adUnitId == null || adUnitId.isEmpty()) {
      promise.reject(new IllegalArgumentException("Ad unit ID cannot be null or empty"));
      return;
    }


    String requestId = getRequestId();
    Log.d(TAG, "Preload request: " + requestId);
    activePreloadPromises.put(requestId, promise);
    // Unlike the native path, a throw here is handled locally. The entry is removed, and the
    // rejection wraps the original message and cause.
    try {


    bannerAdLoader.preloadAd(adUnitId, adSize, requestId, request.getCustomTargeting());
      Log.d(TAG, "banner preloaded: " + adUnitId + " requestId: " + requestId);
    } catch (Exception e) {
      activePreloadPromises.remove(requestId);
      promise.reject(new RuntimeException("Failed to preload banner ad: " + e.getMessage(), e));
    }
  }

    private String getRequestId() {
        // A random UUID per call gives concurrent preloads of the same ad unit separate keys, so
        // each promise is settled on its own.
        return UUID.randomUUID().toString();
    }

    /**
     * Not exposed to JavaScript; the view manager calls it to fetch a preloaded view. Returns null
     * when nothing is stored for that ad unit.
     */
    public GamAdView getAdView(String adId) {
        Log.d(TAG, "fetched getAdView: " +  loadedAds.get(adId));
        return loadedAds.get(adId);
    }

    @ReactMethod
    public void getPreloadedAdUnitIds(final Promise promise) {
        promise.resolve(getPreloadedAdUnitIds());
    }

    @ReactMethod
    public void showAdInspector(final Promise promise) {
        // Both the initialization check and the inspector call run on the UI queue thread. The
        // promise settles only when the inspector closes, or at once if initialization has not
        // happened.
        reactApplicationContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (!GamInitializer.isInitialized()) {
                    promise.reject(new IllegalStateException("GAM is not initialized"));
                    return;
                }

                GamInitializer.showAdInspector(reactApplicationContext, new OnAdInspectorClosedListener() {
                    @Override
                    public void onAdInspectorClosed(AdInspectorError e) {
                        if(e == null) {
                            promise.resolve(null);
                        } else {
                            // A non-null error rejects with its domain as the code and its message
                            // as the text.
                            promise.reject(e.getDomain(), e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the current keys into a new array, so the result does not follow later changes.
     * HashMap gives the keys in no particular order.
     */
    public ReadableArray getPreloadedAdUnitIds() {
        String[] adUnitIdsArray = loadedAds.keySet().toArray(new String[0]);
        return Arguments.fromArray(adUnitIdsArray);
    }
}

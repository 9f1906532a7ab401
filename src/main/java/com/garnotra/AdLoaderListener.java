package com.garnotra;

/**
 * Outcome of one ad preload, tagged with the ad unit and the caller's request ID.
 */
public interface AdLoaderListener {
    void onAdLoaded(String adUnitId, GamAdView adView, String requestId);

    void onAdFailedToLoad(String adUnitId, String error, String requestId);
}

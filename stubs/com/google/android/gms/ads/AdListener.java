// Stand-in for Google's ads SDK (com.google.android.gms.ads.AdListener): load callbacks of an ad view or loader.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /** Older callers override the code-only form; it is called from here. */
    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

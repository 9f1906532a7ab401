// Stand-in for Google's ads SDK (com.google.android.gms.ads.doubleclick.PublisherAdView): see BaseAdView.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void recordManualImpression() {
        // Only logs here, while the SDK reports the impression.
        Log.i(TAG, "Manual impression recorded for " + getAdUnitId());
    }
}

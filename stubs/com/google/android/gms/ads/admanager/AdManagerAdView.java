// Stand-in for Google's ads SDK (com.google.android.gms.ads.admanager.AdManagerAdView): see BaseAdView.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public void recordManualImpression() {
        // Only logs here, while the SDK reports the impression.
        Log.i(TAG, "Manual impression recorded for " + getAdUnitId());
    }
}

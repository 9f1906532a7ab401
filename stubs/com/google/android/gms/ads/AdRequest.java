// Stand-in for Google's ads SDK (com.google.android.gms.ads.AdRequest): the base of the ad request types, with their custom targeting.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class AdRequest {
    private final Bundle customTargeting;

    protected AdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    /** Each key with its values joined by commas. */
    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    protected static void putTargeting(Bundle targeting, String key, List<String> values) {
        targeting.putString(key, TextUtils.join(",", values));
    }
}

// Stand-in for Google's ads SDK (com.google.android.gms.ads.OnAdInspectorClosedListener).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    /** error is null when the inspector closed normally. */
    void onAdInspectorClosed(AdInspectorError error);
}

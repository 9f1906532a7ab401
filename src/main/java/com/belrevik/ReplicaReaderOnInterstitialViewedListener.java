/*
 * Turns each interstitial impression that the PDF viewer reports into a JavaScript event on the
 * viewer, with the interstitial id under the fixed key "id".
 */
package com.belrevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnInterstitialImpressionListener;
import pdfviewer.view.PdfViewer;

/**
 * Sends the id of the interstitial placement that came into view.
 */
public class ReplicaReaderOnInterstitialViewedListener implements OnInterstitialImpressionListener {
    /**
     * RCTUtils reads placement ids with this same key name.
     */
    private static final String interstitialIdKey = "id";

    private final String eventName;
    private final PdfViewer<RCTInterstitialManager> pdfView;

    public ReplicaReaderOnInterstitialViewedListener(String eventName, PdfViewer<RCTInterstitialManager> pdfView) {
        this.eventName = eventName;
        this.pdfView = pdfView;
    }

    @Override
    public void onInterstitialImpression(String interstitialId) {
        WritableMap payload = Arguments.createMap();
        payload.putString(interstitialIdKey, interstitialId);
        RCTUtils.sendEvent(pdfView, eventName, payload);
    }
}

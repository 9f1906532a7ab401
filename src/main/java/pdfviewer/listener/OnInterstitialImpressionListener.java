/*
 * Receives the id of an interstitial whose impression is being reported.
 */
package pdfviewer.listener;

public interface OnInterstitialImpressionListener {
    void onInterstitialImpression(String interstitialId);
}

/*
 * Declares what a viewer asks of a source of interstitial views: which pages they follow, the
 * views themselves, their ids, and the impression intent keys.
 */
package pdfviewer.interstitials;

import android.view.View;

import java.util.List;

public interface InterstitialsProvider {
    List<Integer> getSortedPageNumbersAfterWhichIsAnInterstitial();

    int getNbOfInterstitials();

    View getInterstitialAfterPageIndex(int pageIndex);

    String getInterstitialIdForPageIndex(int pageIndex);

    String getImpressionIntentAction();

    String getImpressionIntentViewIdKey();
}

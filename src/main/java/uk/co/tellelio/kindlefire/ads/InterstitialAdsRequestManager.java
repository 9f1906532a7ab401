package uk.co.tellelio.kindlefire.ads;

/**
 * Loads a full-page ad, targeted by section only: it is not tied to a page.
 */
public class InterstitialAdsRequestManager extends BaseAdsRequestManager {
    @Override
    protected short getAdType() {
        return AdsConfigurationManager.AD_TYPE_INTERSTITIAL;
    }

    public void fetchAd(String sectionName) {
        adView.loadAd(requestBuilder(sectionName).build());
    }
}

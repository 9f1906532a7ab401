package uk.co.tellelio.kindlefire.ads;

/**
 * Loads the fractional ad of an article page: targeted by section and by the page's id.
 */
public class FractionalAdsRequestManager extends BaseAdsRequestManager {
    @Override
    protected short getAdType() {
        return AdsConfigurationManager.AD_TYPE_FRACTIONAL;
    }

    public void fetchAd(String sectionName, String pageId) {
        adView.loadAd(requestBuilder(sectionName).addCustomTargeting(PARAM_PAGE_ID, pageId).build());
    }
}

package uk.co.tellelio.kindlefire.ads;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import uk.co.tellelio.kindlefire.R;

/**
 * Builds the reader's online ad views. initAd makes the view for the next request; the
 * subclass's fetchAd then loads it with the targeting of its ad type.
 */
public abstract class BaseAdsRequestManager implements AdsParams {
    protected PublisherAdView adView;
    protected String contentUrl;

    /** The ad type of this manager, as AdsConfigurationManager names it. */
    protected abstract short getAdType();

    public PublisherAdView initAd(Activity activity, String sectionName, String contentUrl) {
        this.contentUrl = contentUrl;
        adView = new PublisherAdView(activity);
        adView.setAdUnitId(activity.getString(R.string.default_ad_unit_id));
        adView.setAdSizes(AdsConfigurationManager.getAdSizeForType(getAdType()));
        return adView;
    }

    protected PublisherAdRequest.Builder requestBuilder(String sectionName) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
                .addCustomTargeting(PARAM_SECTION, sectionName == null ? "" : sectionName);
        if (contentUrl != null) {
            builder.addCustomTargeting(PARAM_CONTENT_URL, contentUrl);
        }
        return builder;
    }
}

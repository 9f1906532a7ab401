package uk.co.tellelio.kindlefire.ads;

import com.google.android.gms.ads.AdSize;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;

/**
 * Ad sizes by ad type, and the count of articles read since an edition was opened, which the
 * reader's interstitial ads are spaced by.
 */
public final class AdsConfigurationManager {
    public static final short AD_TYPE_INTERSTITIAL = 2;
    public static final short AD_TYPE_FRACTIONAL = 1;

    private static AdsConfigurationManager instance;

    private int globalArticleViews;

    private AdsConfigurationManager() {
    }

    public static synchronized AdsConfigurationManager getInstance() {
        if (instance == null) {
            instance = new AdsConfigurationManager();
        }
        return instance;
    }

    /**
     * Fractional ads fit the page's fractional container (375 px high on phones, 200 on tablets);
     * interstitials fill a screen.
     */
    public static AdSize getAdSizeForType(short type) {
        boolean tablet = TurnerApplication.getInstance().getResources().getBoolean(R.bool.useTabletAdSizes);
        if (type == AD_TYPE_FRACTIONAL) {
            return tablet ? new AdSize(728, 90) : new AdSize(300, 250);
        }
        return tablet ? new AdSize(768, 1024) : new AdSize(320, 480);
    }

    public int getGlobalArticleViews() {
        return globalArticleViews;
    }

    public void increaseGlobalArticleViews() {
        globalArticleViews++;
    }

    public void resetAll() {
        globalArticleViews = 0;
    }
}

/*
 * Interstitial fetcher that does not tie requests to pages. Each fetch call evicts ads outside the
 * window as the base class does, then starts at most one request, and a loaded view goes into a
 * FIFO queue. Pages later take views from that queue through getPreFetchedAdForPage, which records
 * them in preFetchedAds so that base eviction destroys them once the page leaves the window. Views
 * still loading are tracked only in pendingAds, never in ads.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.BaseAdsRequestManager;
import uk.co.tellelio.kindlefire.ads.InterstitialAdsRequestManager;
import uk.co.tellelio.kindlefire.datasource.filters.DataFilter;
import uk.co.tellelio.kindlefire.model.Entry;
import uk.co.tellelio.kindlefire.util.InterstitialFifoQueue;

public class EditionReaderInterstitialAdsFetchManager extends EditionReaderAdsFetchManager {
	private InterstitialAdsRequestManager interstitialAdsRequestManager;
	private InterstitialFifoQueue fifoQueue = new InterstitialFifoQueue(10);
	/**
	 * Views whose request has started but not finished. A load moves the view to the queue, and a
	 * failure destroys it.
	 */
	private List<PublisherAdView> pendingAds = new ArrayList<PublisherAdView>();

	public EditionReaderInterstitialAdsFetchManager(DataFilter dataSource) {
		super(dataSource);
	}

	@Override
	protected String adTypeString() {
		return "#fifo interstitial";
	}

	@Override
	protected void fetchAdForPage(String maxPageNumber, int numOfAd) {
		((InterstitialAdsRequestManager) getBaseOnlineAdsRequestManager()).fetchAd(maxPageNumber);
		logger.d("Ads# Started new interstitial ad request");
	}
	
    @Override
    public void fetchAdsInProximityForPosition(final Activity activity, final String contentUrl,
            final int position) {
        List<Integer> proximityPageNumbers = adsProximityFinder.getProximityAdsPageNumbersForPosition(position);
        removeAdsWithoutProximity(proximityPageNumbers);
        // At most 10 requests may be pending; a load or a failure removes one.
        if (pendingAds.size() >= 10 || !fifoQueue.shouldTryAndFetchNewAds()) {
            return;
        }
        final BaseAdsRequestManager adsRequestManager = getBaseOnlineAdsRequestManager();
        if (!TurnerApplication.network().isConnected()) {
            return;
        }
        // Passing position twice selects the entry before position, or entry 0 at position 0. For
        // example, position 5 uses entry 4.
        Entry article = getRelevantArticleEntryForAd(position, position);
        final String maxPageNumber = article.getSectionName();
        final PublisherAdView adView = adsRequestManager.initAd(activity, maxPageNumber, contentUrl);
        if (!fifoQueue.isEmpty()) {
            fifoQueue.clearList();
        }
        pendingAds.add(adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.d("#fifo failed to fetch new interstitial \n error code is " + errorCode);
                pendingAds.remove(adView);
                adView.destroy();
            }

            @Override
            public void onAdLoaded() {
                logger.d("#fifo fetched and placed " + adView.toString().substring(55, 63) + " in cache ");
                pendingAds.remove(adView);
                fifoQueue.put(adView);
            }
        });
        // -1 marks no page, because the interstitial fetchAdForPage ignores numOfAd.
        fetchAdForPage(maxPageNumber, -1);
        logger.d("EditionReaderInterstitialAdsFetchManager : what is the size of list " + fifoQueue.size());
    }

	@Override
	public List<Integer> getAdsPositionsInDataSource() {
		// Uses placeholder positions, whereas the fractional fetcher uses the positions of
		// articles with ads.
		return dataSource.getPositionsForAdPlaceholders();
	}

	@Override
	protected BaseAdsRequestManager getBaseOnlineAdsRequestManager() {
		InterstitialAdsRequestManager result = interstitialAdsRequestManager;
		if (result == null) {
			interstitialAdsRequestManager = result = new InterstitialAdsRequestManager();
		}
		return result;
	}
	
    @Override
    public PublisherAdView getPreFetchedAdForPage(final int numOfAd) {
        // The ad is tied to this page only through preFetchedAds. When the queue returns null,
        // nothing is recorded and null is returned.
        final PublisherAdView ad = fifoQueue.getAd();
        if (ad != null) {
            logger.d("#fifo placing ad " + ad.toString().substring(55, 63) + " at page " + numOfAd);
            preFetchedAds.put(numOfAd, ad);
        }
        return ad;
    }

	@Override
	protected Entry getRelevantArticleEntryForAd(Integer numOfAd, int position) {
	    // For an ad page before position, the following entry is used; otherwise the preceding
	    // entry is used, falling back to entry 0 at page 0. Page 3 with position 7 gives entry 4,
	    // and page 7 with position 7 gives entry 6.
	    return numOfAd < position ? dataSource.getAtomEntryModels().get(numOfAd + 1)
                : dataSource.getAtomEntryModels().get(numOfAd > 0 ? numOfAd - 1 : numOfAd);
	}
}

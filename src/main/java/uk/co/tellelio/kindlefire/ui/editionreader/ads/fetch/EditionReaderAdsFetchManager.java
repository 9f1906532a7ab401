/*
 * Keeps online ad views for the ad pages near the reader's position and requests the ones still
 * missing. Each call to fetchAdsInProximityForPosition asks the proximity finder for the window
 * and destroys views for pages outside it. Then, for each page in the window with no view in
 * either map, it builds a view through the subclass's request manager, stores it in ads and starts
 * the subclass's fetch. ads gets every view created here, while preFetchedAds only gets a view
 * once it has loaded.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.BaseAdsRequestManager;
import uk.co.tellelio.kindlefire.datasource.filters.DataFilter;
import uk.co.tellelio.kindlefire.model.Entry;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public abstract class EditionReaderAdsFetchManager {
	protected TurnerLog logger = TurnerLog.getLogger(EditionReaderAdsFetchManager.class);

	//listener to report DFP ER requests back for
	public interface AdRequestFinishedListener {
		/**
		 * this is called back to the page manages after a request for an ad for the given relevantPageNumber finished
		 * successfully without errors
		 */
		void onAdForPageLoaded(int relevantPageNumber);

		/**
		 * this is called back to the page manages after a request for an ad for the given relevantPageNumber failed
		 */
		void onAdForPageFailed(int relevantPageNumber, int errorCode);
	}
	
	public interface AdRemovedListener {
		void onAdRemoved(int relevantPageNumber, PublisherAdView pubView);
	}
	
    public interface OfflineAdsRemoveListener {
        void onRemove(List<Integer> listOfAds);
    }
    
	protected AdRequestFinishedListener adRequestFinishedListener;
	private AdRemovedListener adRemovedListener;
	protected OfflineAdsRemoveListener offlineAdsRemoveListener;

	public DataFilter dataSource;

	/**
	 * Every view created by fetchAdsInProximityForPosition, loaded or not. onPause, onResume and
	 * onDestroy act on this map.
	 */
	protected final ConcurrentHashMap<Integer, PublisherAdView> ads = new ConcurrentHashMap<Integer, PublisherAdView>();
	
	//ads that have finished loading, by page number
	protected final ConcurrentHashMap<Integer, PublisherAdView> preFetchedAds = new ConcurrentHashMap<Integer, PublisherAdView>();
	protected AdsProximityFinder adsProximityFinder;


	public EditionReaderAdsFetchManager(DataFilter dataSource) {
		this.dataSource = dataSource;
		// This runs subclass overrides during super construction, so they can rely on dataSource,
		// which is assigned first, but not on subclass fields. The finder keeps these positions
		// for its whole life.
		adsProximityFinder = new AdsProximityFinder(getAdsPositionsInDataSource(), getPreFetchWindowSize());
	}

	protected abstract String adTypeString();
	
	private void removeAdsNotInList(
			ConcurrentHashMap<Integer, PublisherAdView> adMap,
			List<Integer> proximityPageNumbers) {
	    Integer numOfAd = null;
        for (Iterator<Integer> iterator = adMap.keySet().iterator(); iterator.hasNext();) {
            numOfAd = iterator.next();
            if (!proximityPageNumbers.contains(numOfAd)) {
                final PublisherAdView adToRemove = adMap.get(numOfAd);
                // A ConcurrentHashMap holds no null values, so null here means the page was
                // removed after its key was read.
                if (adToRemove != null) {
                    adMap.remove(numOfAd);
                    // The two-argument remove drops an entry only while it still maps to this same
                    // view, so a different view filed under the page in the other map stays.
                    preFetchedAds.remove(numOfAd, adToRemove);
                    ads.remove(numOfAd, adToRemove);
                    logger.d("### Removing cached " + adTypeString() + " ad for page " + numOfAd);
                    // The listener is called before destroy, so it receives the view before the
                    // view is torn down.
                    if (adRemovedListener != null) {
                    	adRemovedListener.onAdRemoved(numOfAd, adToRemove);
                    }
                    adToRemove.destroy();
                }
            }
       }
	}

	protected void addAdViewToAdsList(final Integer numOfAd, final PublisherAdView adView) {
		ads.put(numOfAd, adView);
	}

	protected abstract void fetchAdForPage(final String maxPageNumber, final int numOfAd);


	public void fetchAdsInProximityForPosition(final Activity activity, final String contentUrl,
			final int position) {
		List<Integer> proximityPageNumbers = adsProximityFinder.getProximityAdsPageNumbersForPosition(position);
		StringBuilder sb = new StringBuilder();
		for (Integer i : proximityPageNumbers) {
			sb.append(i + " ");
		}
		logger.d("###" + adTypeString() + " ads to be prefetched for page " + position + " : " + sb);
		removeAdsWithoutProximity(proximityPageNumbers);
		final BaseAdsRequestManager adsRequestManager = getBaseOnlineAdsRequestManager();
		for (final Integer numOfAd : proximityPageNumbers) {
			PublisherAdView preLoadedAdView = preFetchedAds.get(numOfAd);
            PublisherAdView tempAdViewFrmMap = ads.get(numOfAd);
			// A view that is in ads but not in preFetchedAds is still loading or has failed, and
			// no second request is made for it. A failed page is only retried after it has left
			// the window and been evicted.
			if (preLoadedAdView == null && tempAdViewFrmMap == null) {
				// When offline, the page is reported as failed with code -1 and no view is
				// created, so the next call tries it again.
				if(!TurnerApplication.network().isConnected()){
					if (adRequestFinishedListener != null) {
						adRequestFinishedListener.onAdForPageFailed(numOfAd, -1);
					}
					continue;
				}
				Entry article = getRelevantArticleEntryForAd(numOfAd, position);
				final String maxPageNumber = article.getSectionName();

				final PublisherAdView adView = adsRequestManager.initAd(activity,
						maxPageNumber, contentUrl);
				// The listener is set before fetchAdForPage runs. A failure leaves the view in ads
				// and never adds it to preFetchedAds.
				adView.setAdListener(new AdListener() {

					/*
					 * (non-Javadoc)
					 * @see
					 * com.google.android.gms.ads.AdListener#onAdFailedToLoad
					 * (int)
					 */
					@Override
					public void onAdFailedToLoad(int errorCode) {
						if (adRequestFinishedListener != null) {
							adRequestFinishedListener.onAdForPageFailed(numOfAd, errorCode);
						}
					}

					/*
					 * (non-Javadoc)
					 * @see com.google.android.gms.ads.AdListener#onAdLoaded()
					 */
					@Override
					public void onAdLoaded() {
						preFetchedAds.put(numOfAd, adView);
						if (adRequestFinishedListener != null) {
							adRequestFinishedListener.onAdForPageLoaded(numOfAd);
						}
					}
				});
				addAdViewToAdsList(numOfAd, adView);
				fetchAdForPage(maxPageNumber, numOfAd);
			}
		}
	}

	public abstract List<Integer> getAdsPositionsInDataSource();

	protected abstract BaseAdsRequestManager getBaseOnlineAdsRequestManager();


	/**
	 * Get the window size around a selected page that will trigger fetching of ADs
	 */
	public int getPreFetchWindowSize() {
		// This is called from the constructor, so an override cannot depend on subclass fields.
		// With 1, the finder returns at most three pages.
		return 1;
	}

	public PublisherAdView getPreFetchedAdForPage(final int numOfAd) {
		return preFetchedAds.get(numOfAd);
	}
    protected abstract Entry getRelevantArticleEntryForAd(final Integer numOfAd, final int position);

	/**
	 * Cleanup and destroy any ads associated to parent major UI elements
	 */
	public void onDestroy() {
		// Each view is detached from its parent before it is destroyed. Views held only in
		// preFetchedAds are cleared from that map but not destroyed here.
		for (PublisherAdView adView : ads.values()) {
			if (adView != null) {
				ViewParent parent = adView.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(adView);
				}
				adView.destroy();
			}
		}
		ads.clear();
		preFetchedAds.clear();
	}

	public void onPause() {
		for (PublisherAdView adView : ads.values()) {
			if (adView != null) {
				adView.pause();
			}
		}
	}

	public void onResume() {
		for (PublisherAdView adView : ads.values()) {
			if (adView != null) {
				adView.resume();
			}
		}
	}

    protected void removeAdsWithoutProximity(List<Integer> proximityPageNumbers) {
        // preFetchedAds is pruned first, and its value-matching removes also drop the same views
        // from ads, so the second pass only meets views that had not loaded.
        removeAdsNotInList(preFetchedAds, proximityPageNumbers);
        removeAdsNotInList(ads, proximityPageNumbers);
        
        // The listener is given the pages being kept, not the ones removed.
        if (offlineAdsRemoveListener != null)
            offlineAdsRemoveListener.onRemove(proximityPageNumbers);
    }

	public void setAdRemovedListener(final AdRemovedListener adRemovedListener) {
		this.adRemovedListener = adRemovedListener;
	}
	
	public void setAdRequestFinishedListener(final AdRequestFinishedListener adRequestFinishedListener) {
		this.adRequestFinishedListener = adRequestFinishedListener;
	}
	
	public void setOfflineAdsRemoveListener(final OfflineAdsRemoveListener listener){
	    this.offlineAdsRemoveListener = listener;
	}
}

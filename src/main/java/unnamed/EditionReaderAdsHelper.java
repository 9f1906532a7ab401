package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altero.pugpig.ui.PagedDocControlEx;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.tellelio.kindlefire.ads.AdsConfigurationManager;
import uk.co.tellelio.kindlefire.datasource.filters.DataFilter;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.AdContainer;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.EditionReaderFractionalAdsHelper;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch.EditionReaderAdsFetchManager;

/**
 * The reader's ad placement, shared by the fractional and interstitial helpers: an ad container for
 * each ad page near the current one (busyAdContainers, by page), filled with the ad that the fetch
 * manager has loaded for that page. Containers of pages left behind go back to a free pool.
 */
public abstract class EditionReaderAdsHelper implements EditionReaderAdsFetchManager.AdRequestFinishedListener {
    protected final Activity context;
    protected final PagedDocControlEx pageControl;
    protected final DataFilter dataSource;
    protected int screenWidth;
    protected float lastSwipeValue;
    protected final Map<Integer, AdContainer> busyAdContainers = new HashMap<>();
    private final List<AdContainer> freeAdContainers = new ArrayList<>();

    public EditionReaderAdsHelper(PagedDocControlEx pagedDocControl, Activity activity) {
        this.context = activity;
        this.pageControl = pagedDocControl;
        this.dataSource = (DataFilter) pagedDocControl.dataSource();
        this.screenWidth = activity.findViewById(android.R.id.content).getWidth();
    }

    protected abstract void addAdContainerToMainContainerForPageWithReposition(int pageNumber, AdContainer adContainer, boolean reposition);

    protected abstract AdContainer createAdContainer();

    protected abstract String createTagForPage(int pageNumber);

    protected abstract List<Integer> getAdsPositions();

    protected abstract short getAdvertType();

    protected abstract EditionReaderAdsFetchManager getDataControllerAdsFetchManager();

    protected abstract ViewGroup getMainContainer();

    protected abstract void onAdAddedToContainer(AdContainer newAdContainer, View addedAdView, int pageNumber);

    protected abstract boolean shouldCleanupContainer();

    public abstract boolean shouldDisplayAdForPage(int pageNumber);

    protected abstract boolean shouldInsertContainers();

    protected abstract void updateAdContainerSize(LinearLayout adContainer);

    /**
     * Makes the containers of the current page and its two neighbours, and listens for the ads
     * the fetch manager loads.
     */
    public void createContainers() {
        for (int i = 0; i < 3; i++) {
            AdContainer adContainer = createAdContainer();
            if (shouldInsertContainers()) {
                getMainContainer().addView(adContainer);
            }
            freeAdContainers.add(adContainer);
        }
        getDataControllerAdsFetchManager().setAdRequestFinishedListener(this);
    }

    public AdContainer getAdContainer(int pageNumber) {
        return busyAdContainers.get(pageNumber);
    }

    public boolean isAdContainerForPageEmpty(int pageNumber) {
        AdContainer adContainer = getAdContainer(pageNumber);
        return adContainer == null || adContainer.getChildCount() == 0;
    }

    /** Gives an ad page near the current one a container, taken from the free pool. */
    public void prepareAdContainerOnPage(int pageNumber) {
        if (pageNumber < 0 || pageNumber >= dataSource.numberOfPages() || !shouldDisplayAdForPage(pageNumber)
                || busyAdContainers.containsKey(pageNumber)) {
            return;
        }
        releaseContainersAwayFrom(pageControl.pageNumber());
        AdContainer adContainer = freeAdContainers.isEmpty() ? createAdContainer() : freeAdContainers.remove(0);
        adContainer.setTag(createTagForPage(pageNumber));
        busyAdContainers.put(pageNumber, adContainer);
        addAdContainerToMainContainerForPageWithReposition(pageNumber, adContainer, true);
    }

    /** Containers of pages more than one page away from the current one are emptied and freed. */
    private void releaseContainersAwayFrom(int currentPage) {
        for (Integer pageNumber : new ArrayList<>(busyAdContainers.keySet())) {
            if (Math.abs(pageNumber - currentPage) > 1) {
                AdContainer adContainer = busyAdContainers.remove(pageNumber);
                if (shouldCleanupContainer()) {
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);
                }
                freeAdContainers.add(adContainer);
            }
        }
    }

    /** Puts the page's loaded ad into its container, if the page shows one and has none yet. */
    public void handleAdForPage(int pageNumber) {
        if (!shouldDisplayAdForPage(pageNumber)) {
            return;
        }
        prepareAdContainerOnPage(pageNumber);
        AdContainer adContainer = getAdContainer(pageNumber);
        if (adContainer == null || !isAdContainerForPageEmpty(pageNumber)) {
            return;
        }
        PublisherAdView adView = getDataControllerAdsFetchManager().getPreFetchedAdForPage(pageNumber);
        if (adView == null) {
            return;
        }
        addAdViewToContainer(adContainer, adView, pageNumber);
    }

    private void addAdViewToContainer(AdContainer adContainer, View adView, int pageNumber) {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);
        setAdLayoutParamsForPage(adView, pageNumber);
        adContainer.setVisibility(View.VISIBLE);
        onAdAddedToContainer(adContainer, adView, pageNumber);
    }

    /**
     * Places the ad already loaded for the page that the reader now shows, then asks for the ads
     * around it. The interstitial fetch manager hands out loaded ads from a queue that each new
     * request empties, so the page takes its ad before the next request.
     */
    public void pageLoaded(Activity activity, String adUnitId, int pageNumber) {
        handleAdForPage(pageNumber);
        URL pageUrl = dataSource.urlForPageNumber(pageNumber);
        getDataControllerAdsFetchManager().fetchAdsInProximityForPosition(activity,
                pageUrl != null ? pageUrl.toString() : null, pageNumber);
        prepareAdContainerOnPage(pageNumber);
    }

    /** Places a page's container at the page's place in the main container. */
    public void repositionAdContainerForPage(int pageNumber, AdContainer adContainer) {
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = pageNumber * screenWidth;
            adContainer.requestLayout();
        }
    }

    protected void setAdLayoutParamsForPage(View adView, int pageNumber) {
        if (!(adView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void updateAdContainersSizeOnConfigurationChanged() {
        for (AdContainer adContainer : busyAdContainers.values()) {
            updateAdContainerSize(adContainer);
        }
        for (AdContainer adContainer : freeAdContainers) {
            updateAdContainerSize(adContainer);
        }
    }

    /** Records the impression of the ad that the current page shows. */
    public void updateCurrentAdImpression() {
        AdContainer adContainer = getAdContainer(pageControl.pageNumber());
        if (adContainer == null) {
            return;
        }
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (adContainer.getChildAt(i) instanceof PublisherAdView) {
                ((PublisherAdView) adContainer.getChildAt(i)).recordManualImpression();
            }
        }
    }

    @Override
    public void onAdForPageLoaded(int relevantPageNumber) {
        handleAdForPage(relevantPageNumber);
    }

    /**
     * Offline (code -1), a fractional ad page shows the next offline ad downloaded before, or the
     * offline ad fallback page when there is none.
     */
    @Override
    public void onAdForPageFailed(int relevantPageNumber, int errorCode) {
        if (errorCode != -1 || getAdvertType() != AdsConfigurationManager.AD_TYPE_FRACTIONAL
                || !shouldDisplayAdForPage(relevantPageNumber)) {
            return;
        }
        prepareAdContainerOnPage(relevantPageNumber);
        AdContainer adContainer = getAdContainer(relevantPageNumber);
        if (adContainer == null || !isAdContainerForPageEmpty(relevantPageNumber)) {
            return;
        }
        android.webkit.WebView offlineAd = new android.webkit.WebView(context);
        offlineAd.loadUrl(EditionReaderFractionalAdsHelper.getOfflineAdsRequestManager().getNextAdPath());
        addAdViewToContainer(adContainer, offlineAd, relevantPageNumber);
    }

    public void onPause() {
        getDataControllerAdsFetchManager().onPause();
    }

    public void onResume() {
        getDataControllerAdsFetchManager().onResume();
    }

    public void onDestroy() {
        getDataControllerAdsFetchManager().onDestroy();
        busyAdContainers.clear();
        freeAdContainers.clear();
    }
}

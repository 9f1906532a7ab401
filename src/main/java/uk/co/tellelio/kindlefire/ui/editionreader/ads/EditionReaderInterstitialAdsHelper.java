/*
 * Shows full-page interstitial ads in a separate container, interstitial_ads_content, which is
 * slid horizontally to follow the paged document. Each ad container is sized to the screen width
 * and the activity content height, and it starts hidden. onNewSwipeValue shifts the shared
 * container's left margin by the change in swipe position, and lastSwipeValue carries that
 * position between calls. When a page loads, its ad and its neighbours' ads are handled. On ad
 * pages a cover is shown, and touches on it are forwarded to both the ad and the paged document.
 * handleAdsOnConfigurationChanged re-reads the screen size, resizes and repositions the busy
 * containers, and resets the slide offset to zero.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altero.pugpig.ui.PagedDocControlEx;

import java.util.List;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ads.AdsConfigurationManager;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch.EditionReaderAdsFetchManager;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch.EditionReaderInterstitialAdsFetchManager;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.UiUtil;

import unnamed.EditionReaderAdsHelper;

public class EditionReaderInterstitialAdsHelper extends EditionReaderAdsHelper {

  private final TurnerLog logger = TurnerLog.getLogger(EditionReaderInterstitialAdsHelper.class);

  /**
   * Cached params of the main container, refreshed in onResume and pageLoaded and fetched lazily
   * in onNewSwipeValue; margin changes are written straight into this object.
   */
  private LinearLayout.LayoutParams mainLayoutParams;

  /**
   * The current ad page's container while the cover is shown, null otherwise; dispatchCoverTouch
   * forwards to it.
   */
  private View coverAd = null;

  private RelativeLayout adsContentContainer;
  private ViewGroup pagedDocContainer;
  private LinearLayout coverLayout;

  private EditionReaderInterstitialAdsFetchManager fetchManager;
  /**
   * Content view height in pixels, used as the height of both the ad containers and the ads.
   */
  private int contentHeight;

  public EditionReaderInterstitialAdsHelper(PagedDocControlEx pagedDocControl, Activity activity) {
    super(pagedDocControl, activity);
    adsContentContainer = (RelativeLayout) activity.findViewById(R.id.interstitial_ads_content);
    pagedDocContainer = (ViewGroup)activity.findViewById(R.id.paged_doc_control);
    coverLayout = (LinearLayout) activity.findViewById(R.id.interstitial_cover);
    coverLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return dispatchCoverTouch(view,motionEvent);
      }
    });
    // getHeight returns 0 if the content view has not been laid out yet;
    // handleAdsOnConfigurationChanged reads it again.
    contentHeight =  activity.findViewById(android.R.id.content).getHeight();



  }


  /**
   * Showing the cover also stores the page's container as the touch target; hiding it clears that
   * target, so dispatchCoverTouch stops forwarding.
   */
  private void showCoverForPage(boolean show, int pageNumber) {
    logger.d("#Ads cover enabled " + show + " for " + pageNumber);
    if(show) {
      coverLayout.setVisibility(RelativeLayout.VISIBLE);
      coverAd = getAdContainer(pageNumber);
    } else {
      coverLayout.setVisibility(RelativeLayout.GONE);
      coverAd = null;

    }

  }

  /**
   * Each event goes to the ad container first and then to the paged document; true is returned
   * even without a cover ad, so the cover always consumes the touch.
   */
  private boolean dispatchCoverTouch(View view, MotionEvent motionEvent) {

    if (coverAd != null) {
      coverAd.dispatchTouchEvent(motionEvent);
      pagedDocContainer.dispatchTouchEvent(motionEvent);
      logger.d("Slider# Ad Cover dispatching event: " + motionEvent.getAction());
    }
    return true;
  }

  @Override
  protected void addAdContainerToMainContainerForPageWithReposition(int pageNumber, AdContainer adContainer, boolean reposition) {
    // Added only when it has no parent, because adding a view that already has one throws;
    // repositioning still happens either way.
    if (adContainer.getParent() == null) {
      getMainContainer().addView(adContainer);
    }

    if (reposition) {
      repositionAdContainerForPage(pageNumber, adContainer);
    }
  }

  @Override
  protected AdContainer createAdContainer() {

    AdContainer adContainer = new AdContainer(context);


    int interstitialAdsContainerWidth = screenWidth;
    int interstitialAdsContainerHeight = contentHeight;
    LinearLayout.LayoutParams interstitialAdsContainerLayoutParms = new LinearLayout.LayoutParams(interstitialAdsContainerWidth, interstitialAdsContainerHeight);
    adContainer.setLayoutParams(interstitialAdsContainerLayoutParms);
    ViewCompat.setImportantForAccessibility(adContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    adContainer.setFocusable(false);

    adContainer.setVisibility(View.GONE); // hide newly created ad containers
    return adContainer;

  }

  @Override
  protected String createTagForPage(int pageNumber) {
    // A fixed prefix plus the page number, so page 7 gives interstitialPrefix7.
    return "interstitialPrefix" + pageNumber;
  }


  @Override
  protected List<Integer> getAdsPositions() {
    return dataSource.getPositionsForAdPlaceholders();
  }

  @Override
  protected short getAdvertType() {
    return AdsConfigurationManager.AD_TYPE_INTERSTITIAL;
  }

  @Override
  protected EditionReaderAdsFetchManager getDataControllerAdsFetchManager() {
    if (fetchManager == null) {
      fetchManager = new EditionReaderInterstitialAdsFetchManager(dataSource);
    }
    return fetchManager;

  }

  @Override
  protected ViewGroup getMainContainer() {
    return adsContentContainer;
  }

  public void handleAdsOnConfigurationChanged() {

    // Both dimensions are read again from the content view, and lastSwipeValue is reset to match
    // the left margin zeroed below.
    contentHeight =  context.findViewById(android.R.id.content).getHeight();


    lastSwipeValue = 0;
    screenWidth = context.findViewById(android.R.id.content).getWidth();


    updateAdContainersSizeOnConfigurationChanged(); // resize ad containers


    // Reposition containers
    for (Integer pageNumber : busyAdContainers.keySet()) {
      AdContainer adContainer = busyAdContainers.get(pageNumber);
      repositionAdContainerForPage(pageNumber, adContainer);
    }

    LinearLayout.LayoutParams mainLayoutParms = (LinearLayout.LayoutParams) getMainContainer().getLayoutParams();
    int pageNumber = pageControl.pageNumber();
    mainLayoutParms.leftMargin = 0; // we've not swiped yet, so zero it!
    getMainContainer().requestLayout();
    logger.d("Slider# Container leftMargin => " + mainLayoutParms.leftMargin + "; pageNumber => " + pageNumber);

    showCoverForPage(dataSource.isThisPageAnAd(pageControl.pageNumber()), pageControl.pageNumber());


  }

  @Override
  protected void onAdAddedToContainer(AdContainer newAdContainer, View addedAdView, int pageNumber) {
    newAdContainer.forceRequestLayout();
  }

  /**
   * Swipe values count pages, so the margin moves by the swipe change times the screen width and
   * adds to the current margin. Going from 2.0 to 2.25 on a 1080-pixel screen gives round(-0.25 ×
   * 1080) = -270, which slides the ads left. The rounded value names the page whose container is
   * prepared.
   */
  public void onNewSwipeValue(float swipeValue) {
    prepareAdContainerOnPage(Math.round(swipeValue));
    int leftMargin = Math.round((lastSwipeValue - swipeValue) * screenWidth);

    if(mainLayoutParams == null) {
      mainLayoutParams = (LinearLayout.LayoutParams) getMainContainer().getLayoutParams();
    }

    mainLayoutParams.leftMargin = leftMargin + mainLayoutParams.leftMargin;


    getMainContainer().requestLayout();

    lastSwipeValue = swipeValue;
  }

  @Override
  public void onResume() {
    super.onResume();
    mainLayoutParams = (LinearLayout.LayoutParams) getMainContainer().getLayoutParams();

  }

  @Override
  public void pageLoaded(Activity activity, String pageId, int pageNumber) {
    // Both neighbours get containers prepared, but handleAdForPage runs only for indices from 0 to
    // numberOfPages - 1; the current page's ad is handled after the cover is set.
    super.pageLoaded(activity, pageId, pageNumber);
    mainLayoutParams = (LinearLayout.LayoutParams) getMainContainer().getLayoutParams();
    // load the ads of the neighbouring pages

    prepareAdContainerOnPage(pageNumber+1);
    if (pageNumber+1 < dataSource.numberOfPages()) {
      handleAdForPage(pageNumber+1);
    }
    prepareAdContainerOnPage(pageNumber-1);
    if (pageNumber-1 >= 0) {
      handleAdForPage(pageNumber-1);
    }
    showCoverForPage(dataSource.isThisPageAnAd(pageNumber), pageNumber);
    handleAdForPage(pageNumber);
  }




  @Override
  public void repositionAdContainerForPage(int pageNumber, AdContainer adContainer) {
    super.repositionAdContainerForPage(pageNumber, adContainer);

    // After the superclass repositions the container, its first child, if there is one, is treated
    // as the ad and sized to the page.
    View adView = adContainer.getChildAt(0);
    if (adView != null) {
      setAdLayoutParamsForPage(adContainer.getChildAt(0), pageNumber) ;
    }


  }


  @Override
  protected void setAdLayoutParamsForPage(View adView, int pageNumber) {
    super.setAdLayoutParamsForPage(adView, pageNumber);

    LinearLayout.LayoutParams adLayoutParams = (LinearLayout.LayoutParams) adView.getLayoutParams();

    // Only a PublisherAdView is also given a requested ad size; every ad view gets full-page
    // layout params below.
    if (adView instanceof PublisherAdView) {

      // ad sizes are given in dp, not pixels
      int height = UiUtil.convertPxToDp(contentHeight, context);
      int width = UiUtil.convertPxToDp(screenWidth, context);
      ((PublisherAdView) adView).setAdSizes(new AdSize(width, height));
    }

      adLayoutParams.height = contentHeight;

    adLayoutParams.width = screenWidth;
  }

  @Override
  protected boolean shouldCleanupContainer() {
    return true;
  }

  @Override
  public boolean shouldDisplayAdForPage(int pageNumber) {
    return dataSource.isThisPageAnAd(pageNumber);
  }

  @Override
  protected boolean shouldInsertContainers() {
    return true;
  }


  @Override
  protected void updateAdContainerSize(LinearLayout adContainer) {
    // Unlike the fractional helper, both width and height are reset here.
    ViewGroup.LayoutParams prms = adContainer.getLayoutParams();
    prms.width = screenWidth;
    prms.height=contentHeight;
    adContainer.requestLayout();
  }
}

/*
 * Places fractional ads inside an article page's WebView, positioned absolutely near the bottom of
 * the page content and topped by an inflated header. Callers pass the page's WebView to
 * addAdOnPage or handleAdsOnConfigurationChanged. Each of these waits two seconds on a Handler and
 * then places the page's container. Placement clears the WebView's child views and the container's
 * previous parent, then adds the container only if the paged control still shows that page. The
 * overridden hooks give the superclass the container factory, the page tags, the ad positions and
 * the fetch manager. They also turn off inserting containers into a main container and cleaning
 * them up.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.WebView;

import java.util.List;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.AdsConfigurationManager;
import uk.co.tellelio.kindlefire.ads.offline.BaseOfflineAdsRequestManager;
import uk.co.tellelio.kindlefire.ads.offline.FractionalOfflineAdsRequestManager;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch.EditionReaderAdsFetchManager;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch.EditionReaderFractionalAdsFetchManager;
import uk.co.tellelio.kindlefire.util.TurnerLog;

import unnamed.EditionReaderAdsHelper;

public class EditionReaderFractionalAdsHelper extends EditionReaderAdsHelper {




  public final TurnerLog logger = TurnerLog.getLogger(EditionReaderFractionalAdsHelper.class);



  /**
   * Returned as the main container; it stays null until setMainContainer is called.
   */
  private WebView mainContainer;


  /**
   * Created on the first call to getDataControllerAdsFetchManager and reused after that.
   */
  private EditionReaderFractionalAdsFetchManager fetchManager;









  public EditionReaderFractionalAdsHelper(PagedDocControlEx pagedDocControl, Activity activity) {
    super(pagedDocControl, activity);
  }


  /**
   * Asks the superclass to prepare the page's container and places it if getAdContainer returns
   * one; unlike resizeAndPlaceAd it does not refresh the width first.
   */
  private void insertAdOnPage(int pageNumber, WebView pageWebView) {

    prepareAdContainerOnPage(pageNumber);
    final AdContainer adContainer = getAdContainer(pageNumber);

    if (adContainer != null) {
      placeAdContainer(adContainer, pageWebView, pageNumber);

    }


  }

  /**
   * Inflated with no parent and added right after the container is created, so it is the first
   * child; isAdContainerForPageEmpty relies on that count.
   */
  private void addAdHeader(LinearLayout adContainer) {

    View adHeader = context.getLayoutInflater().inflate(R.layout.fractional_ad_header, null);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    adHeader.setLayoutParams(params);
    adHeader.setVisibility(View.VISIBLE);
    adContainer.addView(adHeader);
  }

  private void placeAdContainer(final AdContainer adContainer, WebView pageWebView, int pageIndex) {



    // The fixed offset lifts the ad above the end of the content, 200 on tablet ad sizes and 375
    // otherwise, before scaling to the view: a content height of 3000 on a tablet at scale 1.5
    // gives y = round(2800 × 1.5) = 4200.
    int contentHeight = pageWebView.getContentHeight();
    Resources res = TurnerApplication.getInstance().getResources();
    boolean isTablet = res.getBoolean(R.bool.useTabletAdSizes);
    contentHeight -= isTablet ? 200 : 375 ;

    final AbsoluteLayout.LayoutParams adLayoutParams = new AbsoluteLayout.LayoutParams(
        screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Math.round(contentHeight * pageWebView.getScale()));
    adContainer.setLayoutParams(adLayoutParams);


    logger.d("fractional# removing all views for " + pageWebView.toString());
    // Clears this WebView and then the container's old parent, which is cast to WebView, so the
    // container has no parent when it is added again; addView would throw otherwise.
    pageWebView.removeAllViews();
    if(adContainer.getParent() != null) {
      ((WebView)adContainer.getParent()).removeAllViews();
    }
    logger.d("fractional# webview views count for " +  pageWebView.getChildCount() + " " + pageWebView.toString());
    logger.d("fractional# adding ad views for " + pageWebView.toString());
    // The user may have moved on during the delay, so the container is added only while the paged
    // control still shows the page it was placed for.
    if(pageControl.pageNumber() != pageIndex) {
      logger.d("fractional# page has changed, don't add ad - new page is "  + pageControl.pageNumber() + " old is "  + pageIndex);

    } else {
      pageWebView.addView(adContainer);

    }

  }


  /**
   * Pages without a container are skipped; otherwise the width is refreshed to screenWidth before
   * placement.
   */
  private void resizeAndPlaceAd(int pageIndex, WebView webView) {
    final AdContainer adContainer = getAdContainer(pageIndex);
    if (adContainer != null) {
      updateAdContainerSize(adContainer);
      placeAdContainer(adContainer, webView, pageIndex);

    }
  }


  public static BaseOfflineAdsRequestManager getOfflineAdsRequestManager() {
    return FractionalOfflineAdsRequestManager.getInstance();
  }

  /**
   * Left empty because these containers are added to page WebViews in placeAdContainer, not to a
   * main container.
   */
  @Override
    protected void addAdContainerToMainContainerForPageWithReposition(int pageIndex, AdContainer adContainer, boolean reposition) {
    }



  /**
   * The Handler is bound to the calling thread's Looper, and the page is checked again when the
   * delayed task runs.
   */
  public void addAdOnPage(final WebView webView, final int pageNumber) {
    // the ad is placed after a delay

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        resizeAndPlaceAd(pageNumber, webView);
      }
    }, 2000);

  }


  @Override
  protected AdContainer createAdContainer() {
    AdContainer adContainer = new AdContainer(context);
    // these will be resized when the webpage.height is correct
    int fractionalAdsContainerWidth = screenWidth;
    int fractionalAdsContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    AbsoluteLayout.LayoutParams fractionalAdLayoutParams = new AbsoluteLayout.LayoutParams(fractionalAdsContainerWidth, fractionalAdsContainerHeight, 0, 0);
    adContainer.setLayoutParams(fractionalAdLayoutParams);
    adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    adContainer.setOrientation(LinearLayout.VERTICAL);
    // 10px gutter around the ad
    adContainer.setPadding(10, 0, 10, 10);
    adContainer.requestLayout();
    addAdHeader(adContainer);
    // Hides the container and its children from accessibility services and stops it taking focus.
    ViewCompat.setImportantForAccessibility(adContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    adContainer.setFocusable(false);
    return adContainer;

  }

  @Override
  protected String createTagForPage(int pageNumber) {
    return dataSource.uniqueIdForPageNumber(pageNumber);
  }

  @Override
  protected List<Integer> getAdsPositions() {
    return dataSource.getPositionsForArticlesWithAds();
  }

  @Override
  protected short getAdvertType() {
    // Distinguishes this helper's adverts from the interstitial helper's.
    return AdsConfigurationManager.AD_TYPE_FRACTIONAL;
  }

  @Override
  protected EditionReaderAdsFetchManager getDataControllerAdsFetchManager() {
    if (fetchManager == null) {
      fetchManager= new EditionReaderFractionalAdsFetchManager(dataSource);
    }
    return fetchManager;
  }


  @Override
  protected ViewGroup getMainContainer() {
    return mainContainer;
  }




  public void handleAdsOnConfigurationChanged(final WebView webView, final int pageIndex) {
    // screenWidth is updated at once, so the placement after the delay uses the new width.
    screenWidth = context.findViewById(android.R.id.content).getWidth();

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        insertAdOnPage(pageIndex, webView);
      }
    }, 2000);

  }

  @Override
  public boolean isAdContainerForPageEmpty(int pageNumber) {

    AdContainer adContainer = getAdContainer(pageNumber);
    // The header is the first child, so a container holding only that view has no ad; a missing
    // container also counts as empty.
    return adContainer == null ||  adContainer.getChildCount() == 1;
  }


  @Override
  protected void onAdAddedToContainer(AdContainer newAdContainer, View addedAdView, int pageNumber) {

    // Centres the advert_label view over the ad through its left margin: a 1080-wide container
    // with a 728-wide ad gives (1080 - 728) / 2 = 176; forceRequestLayout applies it even while
    // layout is disabled.
    LinearLayout.LayoutParams adPositionLayoutParams = (LinearLayout.LayoutParams) newAdContainer.findViewById(R.id.advert_label).getLayoutParams();
    adPositionLayoutParams.leftMargin = (newAdContainer.getWidth() - addedAdView.getWidth()) / 2;

    newAdContainer.forceRequestLayout();

  }

  public void setMainContainer(WebView mainContainer) {
    this.mainContainer = mainContainer;
  }

  @Override
  protected boolean shouldCleanupContainer() {
    return false;
  }

  @Override
  public boolean shouldDisplayAdForPage(int pageNumber) {
    return dataSource.shouldThisPageDisplayFractionalAds(pageNumber);
  }

  @Override
  protected boolean shouldInsertContainers() {
    return false;
  }

  @Override
  protected void updateAdContainerSize(LinearLayout adContainer) {


    // The cast relies on the AbsoluteLayout params set when the container was created or placed;
    // only the width changes, and the height stays WRAP_CONTENT.
    AbsoluteLayout.LayoutParams adLayoutParams = (AbsoluteLayout.LayoutParams) adContainer.getLayoutParams();
    adLayoutParams.width = screenWidth;
    adContainer.requestLayout();

  }
}

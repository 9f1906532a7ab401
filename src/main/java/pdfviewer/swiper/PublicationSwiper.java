package pdfviewer.swiper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pdfviewer.interstitials.InterstitialsProvider;
import pdfviewer.listener.Callbacks;
import pdfviewer.source.DocumentSource;
import pdfviewer.swiper.content.IllegalSwiperIndexException;
import pdfviewer.swiper.content.PublicationSwiperContents;
import pdfviewer.swiper.content.PublicationSwiperContentsDualPageMode;
import pdfviewer.swiper.content.PublicationSwiperContentsSinglePageMode;
import pdfviewer.swiper.content.SwiperViewType;
import pdfviewer.util.AppLifecycleObserver;
import pdfviewer.util.LifecycleEventsListener;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.BasePdfPageView;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Manages swiping between publication pages.
 */
public class PublicationSwiper {

    private static final String TAG = "PublicationSwiper";

    private final Context context;
    private final ViewPager2 viewPager;
    private PdfViewerSettings settings;
    private final PublicationSwiperListener swiperListener;

    /**
     * The adapter for the special view used to render pages.
     */
    private PublicationSwiperAdapter adapter;

    /**
     * Helper that calculates the physical page that is at the moment most visible
     * to the user.
     */
    private final MostVisibleElement mostVisibleElement = new MostVisibleElement();

    /**
     * View state helper for the case when the view has two pages put side by side.
     */
    private PublicationSwiperContentsDualPageMode swiperContentsDualPageMode = null;

    /**
     * View state helper for the case when the view has one page at a time.
     */
    private PublicationSwiperContentsSinglePageMode swiperContentsSinglePageMode = null;

    /**
     * Abstraction layer to request current pdf to be rendered.
     */
    private DocumentSource documentSource = null;

    /**
     * PDF manager for the current document.
     */
    private PublicationData publicationData = null;

    /**
     * Whether we're handling an orientation change. When {@code true}, onPageSelected()
     * won't record impressions for interstitials.
     */
    private boolean isHandlingOrientationChange = false;
    private final Callbacks callbacks;
    private final LifecycleEventsListener lifecycleEventsListener = new LifecycleEventsListener() {
        @Override
        public void onMovedToForeground() {
            recordInterstitialImpressionIfOnAnInterstitial();
        }
    };
    private AppLifecycleObserver appLifecycleObserver;
    private final BasePdfPageView.PdfPageListener pdfPageListener = new BasePdfPageView.PdfPageListener() {

        @Override
        public void onPdfPageTapped(int tappedPageIndex, final PointF position) {
            swiperListener.onPdfPageTapped(tappedPageIndex, position);
        }

        @Override
        public void onAreaInViewChanged(PdfPageDataHolder... visiblePageDataHolders) {
            // Pages kept alive off screen also report area changes. Only pages at the current
            // swiper position pass this filter.
            List<PdfPageDataHolder> nowVisibleNeighbours = new ArrayList<>();

            // Skip updates from pages that are not currently visible
            for (PdfPageDataHolder holder : visiblePageDataHolders) {
                if (isPageVisible(holder.getPdfPageIndex())) {
                    nowVisibleNeighbours.add(holder);
                }
            }

            // Notify the consumer about the pages that are now visible
            reportVisibleAreasChanged(nowVisibleNeighbours);

            // Update the view cache for most visible element
            mostVisibleElement.onAreaInViewChanged(nowVisibleNeighbours);
        }

        @Override
        public void onRenderRangeChanged(PdfPageDataHolder... nowVisiblePageDataHolders) {
            // Render range updates from off-screen neighbours are dropped for the same reason.
            for (PdfPageDataHolder nowVisiblePageDataHolder : nowVisiblePageDataHolders) {
                if (isPageVisible(nowVisiblePageDataHolder.getPdfPageIndex())) {
                    swiperListener.onVisiblePageRenderRangeChanged(nowVisiblePageDataHolder);
                }
            }
        }

        @Override
        public boolean onDraw(Canvas canvas, PdfPageDataHolder visiblePage, float width, float height) {
            return swiperListener.onDraw(canvas, visiblePage, width, height);
        }
    };

    /**
     * Reacts to the user scrolling between different pages.
     */
    private final ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset of zero means the pager has settled on a page. The neighbours are unzoomed
            // so a swipe back shows them at normal scale. position-1 can be -1 and position+1 can
            // pass the last position, so resetScaleForPdfViewAtSwiperPosition must tolerate both.
            if (positionOffset == 0f) {
                resetScaleForPdfViewAtSwiperPosition(position-1);
                resetScaleForPdfViewAtSwiperPosition(position+1);
            }
        }

        /**
         * When we arrive at a page, we want the consumer to know that we are now displaying
         * some physical pages.
         */
        @Override
        public void onPageSelected(int position) {
            PublicationSwiperContents swiperContents = getSwiperContents();
            List<PdfPageDataHolder> nowVisible = swiperContents.getPublicationPagesForSwiperPosition(position);
            List<PdfPageDataHolder> nowVisibleNeighbours = swiperContents.getNeighbouringPublicationPagesForSwiperPosition(position);

            // Report the state change immediately
            swiperListener.onSwiperStateChanged(nowVisible, nowVisibleNeighbours);

            // Report the list of visible physical pages
            reportVisibleAreasChanged(nowVisible);

            // Update the view cache for most visible element
            mostVisibleElement.onSwiperStateChanged(swiperContents, position);

            // Invalidate existing views
            for (PdfPageDataHolder page : nowVisible) {
                invalidateViewForPage(page.getPdfPageIndex());
            }

            // onOrientationChanged records the impression itself, so recording here too would
            // count it twice.
            if (!isHandlingOrientationChange) {
                recordInterstitialImpressionIfOnAnInterstitial(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public PublicationSwiper(
            Context context,
            PdfViewerSettings settings,
            PublicationSwiperListener swiperListener,
            Callbacks callbacks
    ) {
        this.context = context;
        this.viewPager = new ViewPager2(context);

        // Don't let the parent save or restore this view's state
        this.viewPager.setSaveFromParentEnabled(false);

        this.viewPager.registerOnPageChangeCallback(onPageChangeCallback);
        this.settings = settings;
        this.swiperListener = swiperListener;
        this.callbacks = callbacks;
        this.appLifecycleObserver = new AppLifecycleObserver(this.lifecycleEventsListener);
    }

    /**
     * Get the view that can be put inside a {@link android.view.ViewGroup}.
     *
     * @return {@link View} for display
     */
    public ViewPager2 getSwiperView() {
        return this.viewPager;
    }

    /**
     * Releases any resources held by this swiper (e.g. listeners, adapters, temp data).
     */
    public void release() {
        // Stop tracking page changes
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallback);

        // Stop observing application lifecycle events
        if (this.appLifecycleObserver != null) {
            this.appLifecycleObserver.stopObserving();
            this.appLifecycleObserver = null;
        }

        // Detach adapter and release adapter-held state so nothing stays referenced.
        try {
            viewPager.setAdapter(null);
        } catch (IllegalArgumentException exception) {
            Log.w(TAG, "Ignoring ViewPager2 recycle error during release()", exception);
        }

        this.adapter = null;

        // Clear publication-scoped helpers to drop heavy references
        this.swiperContentsSinglePageMode = null;
        this.swiperContentsDualPageMode = null;
        this.documentSource = null;
        this.publicationData = null;
    }

    /**
     * Define what we want to view and trigger the initial rendering of the pages.
     * @param documentSource {@link DocumentSource} which provides the document to be rendered
     * @param interstitialsProvider {@link InterstitialsProvider} which provides the interstitial views
     */
    public void setPublication(DocumentSource documentSource, InterstitialsProvider interstitialsProvider) {
        this.documentSource = documentSource;

        // Create a new instance of PDF manager, to prevent
        // stale data from another document
        publicationData = new PublicationData(documentSource, settings, interstitialsProvider);
        // Both helpers must exist before initViewPager, because the adapter takes them in its
        // constructor.
        swiperContentsSinglePageMode = new PublicationSwiperContentsSinglePageMode(publicationData);
        swiperContentsDualPageMode = new PublicationSwiperContentsDualPageMode(publicationData);

        initViewPager();
    }

    /**
     * Cause the correspondent view of a page to be re-drawn.
     * @param pdfPageIndex The index of the page whose view is re-drawn
     */
    public void invalidateViewForPage(int pdfPageIndex) {
        if (settings.shouldDisplayInDualPageMode(context)) {
            invalidateViewForDualPageMode(pdfPageIndex);
        } else {
            invalidateViewForSinglePageMode(pdfPageIndex);
        }
    }

    public List<PdfPageDataHolder> getCurrentVisiblePages() {
        PublicationSwiperContents swiperContents = getSwiperContents();

        if (swiperContents == null) {
            // Before setPublication or after release there is nothing visible; a fresh empty list
            // is returned.
            return new ArrayList<>();
        } else {
            return swiperContents.getPublicationPagesForSwiperPosition(viewPager.getCurrentItem());
        }
    }

    public void onSizeChanged() {
        // The adapter is rebuilt so positions match the current layout, then the most visible
        // element is shown again.
        resetAdapterData();
    }

    public void onOrientationChanged() {
        // While the flag is set, onPageSelected() of the ViewPager2 skips recording,
        // so the impression is recorded only here.
        isHandlingOrientationChange = true;
        recordInterstitialImpressionIfOnAnInterstitial();
        isHandlingOrientationChange = false;
    }

    public void jumpToMostVisibleElement() {
        PublicationSwiperContents swiperContents = getSwiperContents();
        Integer scrollTo = mostVisibleElement.getSwiperPositionOfMostVisibleElement(swiperContents);

        // Null means no most visible element is known yet, so the pager stays where it is.
        if (scrollTo != null) {
            jumpToSwiperIndex(scrollTo, false);
        }
    }

    public void jumpToPageIndex(int pdfPageIndex) {
        PublicationSwiperContents swiperContents = getSwiperContents();

        if (swiperContents == null) {
            return;
        }

        int swiperIndex;

        try {
            swiperIndex = swiperContents.getSwiperIndexForPublicationPageIndex(pdfPageIndex);
        } catch (IllegalArgumentException e) {
            // An unmapped page index falls back to the first swiper position instead of failing
            // the jump.
            String recoveryStrategy = "recovering by jumping to position 0";
            String errorMessage = "Failed to obtain a valid swiperPosition for pageIndex=" + pdfPageIndex + " | " + recoveryStrategy + " | (" + e.getLocalizedMessage() + ")";

            Log.e(TAG, errorMessage);
            swiperIndex = 0;
        }

        jumpToSwiperIndex(swiperIndex, false);
    }

    public boolean isPageVisible(int pdfPageIndex) {
        PublicationSwiperContents swiperContents = getSwiperContents();

        if (swiperContents == null) {
            return false;
        } else {
            // Only the current item counts; a neighbour partly in view during a swipe is reported
            // as not visible.
            int[] visiblePageIndices = swiperContents.getPublicationPageIndicesForSwiperPosition(viewPager.getCurrentItem());

            for (int visiblePageIndex : visiblePageIndices) {
                if (visiblePageIndex == pdfPageIndex) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setInterstitialsProvider(InterstitialsProvider interstitialsProvider) {
        // This is a no-op until setPublication has run. The provider is then only applied on the
        // next setPublication.
        if (documentSource == null || adapter == null) {
            return;
        }

        // Interstitials occupy swiper positions, so new data can shift every position. Jumping to
        // the most visible element keeps the same content on screen.
        publicationData = new PublicationData(documentSource, settings, interstitialsProvider);
        swiperContentsSinglePageMode = new PublicationSwiperContentsSinglePageMode(publicationData);
        swiperContentsDualPageMode = new PublicationSwiperContentsDualPageMode(publicationData);

        adapter.updateData(swiperContentsSinglePageMode, swiperContentsDualPageMode);

        jumpToMostVisibleElement();
    }

    public void updateSettings(PdfViewerSettings settings) {
        this.settings = settings;
        if (adapter != null) {
            adapter.updateSettings(settings);
        }
    }

    public boolean isInitialized() {
        return publicationData != null && viewPager.getAdapter() != null;
    }

    private void jumpToSwiperIndex(int scrollTo, boolean smooth) {
        // ViewPager2 does not fire onPageSelected when the item is already current. The callback
        // is invoked directly so listeners and impressions still update.
        if (viewPager.getCurrentItem() == scrollTo) {
            onPageChangeCallback.onPageSelected(scrollTo);
        } else {
            viewPager.setCurrentItem(scrollTo, smooth);
        }
    }

    private void invalidateViewForSinglePageMode(int pageIndex) {
        if (swiperContentsSinglePageMode == null) {
            return;
        }

        int swiperIndex;
        try {
            swiperIndex = swiperContentsSinglePageMode.getSwiperIndexForPublicationPageIndex(pageIndex);
        } catch (IllegalArgumentException e) {
            // An unmapped page index falls back to the view at position 0.
            Log.e(TAG, e.getMessage());
            swiperIndex = 0;
        }

        try {
            String viewTag = swiperContentsSinglePageMode.getViewTagForSwiperPosition(swiperIndex);
            View view = this.viewPager.findViewWithTag(viewTag);

            if (view != null) {
                view.invalidate();
            }
        } catch (IllegalSwiperIndexException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void invalidateViewForDualPageMode(int pageIndex) {
        if (swiperContentsDualPageMode == null) {
            return;
        }

        int swiperIndex;
        try {
            swiperIndex = swiperContentsDualPageMode.getSwiperIndexForPublicationPageIndex(pageIndex);
        } catch (IllegalArgumentException e) {
            // An unmapped page index falls back to the view at position 0.
            Log.e(TAG, e.getMessage());
            swiperIndex = 0;
        }

        try {
            String viewTag = swiperContentsDualPageMode.getViewTagForSwiperPosition(swiperIndex);
            View view = this.viewPager.findViewWithTag(viewTag);

            if (view != null) {
                view.invalidate();
            }
        } catch (IllegalSwiperIndexException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Set up view for swiping between pages.
     */
    private void initViewPager() {
        adapter = new PublicationSwiperAdapter(swiperContentsSinglePageMode, swiperContentsDualPageMode, settings, pdfPageListener, context);
        // Stable ids must be set before the adapter is attached, because RecyclerView rejects the
        // change once observers are registered.
        adapter.setHasStableIds(true);
        this.viewPager.setAdapter(adapter);

        // Keep 1 previous and 1 next page "live".
        // They will not be recreated as the user swipes left-right.
        Objects.requireNonNull(settings);
        this.viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Update the contents of the adapter that will be displayed by the view pager
     */
    private void resetAdapterData() {
        // Detaching first drops the old adapter's views before the new one binds.
        this.viewPager.setAdapter(null);

        adapter = new PublicationSwiperAdapter(swiperContentsSinglePageMode, swiperContentsDualPageMode, settings, pdfPageListener, context);
        adapter.setHasStableIds(true);

        this.viewPager.setAdapter(adapter);
        jumpToMostVisibleElement();
    }

    /**
     * The mode is decided per call, so a change in settings or context picks the matching helper.
     * Returns null before setPublication and after release.
     */
    private PublicationSwiperContents getSwiperContents() {
        if (settings.shouldDisplayInDualPageMode(context)) {
            return swiperContentsDualPageMode;
        } else {
            return swiperContentsSinglePageMode;
        }
    }

    private List<PdfPageDataHolder> getPageDataHoldersFor(int[] physicalPageIndices) {
        if (publicationData == null) {
            return new ArrayList<>();
        }

        List<PdfPageDataHolder> pageDataHolders = new ArrayList<>();

        for (int pageIndex : physicalPageIndices) {
            pageDataHolders.add(publicationData.getPage(pageIndex));
        }

        return pageDataHolders;
    }

    private void resetScaleForPdfViewAtSwiperPosition(int swiperPosition) {
        PublicationSwiperContents swiperContents = getSwiperContents();

        if (swiperContents == null) {
            return;
        }

        try {
            String leftViewTag = swiperContents.getViewTagForSwiperPosition(swiperPosition);
            View pdfView = viewPager.findViewWithTag(leftViewTag);

            if (pdfView instanceof BasePdfPageView) {
                ((BasePdfPageView) pdfView).resetScale();
            }
        } catch (IllegalSwiperIndexException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void recordInterstitialImpressionIfOnAnInterstitial() {
        PublicationSwiperContents swiperContents = getSwiperContents();

        Integer mostVisiblePosition = mostVisibleElement.getSwiperPositionOfMostVisibleElement(swiperContents);

        if (mostVisiblePosition == null) {
            return;
        }

        recordInterstitialImpressionIfOnAnInterstitial(mostVisiblePosition);
    }

    private void recordInterstitialImpressionIfOnAnInterstitial(int swiperPosition) {
        PublicationSwiperContents swiperContents = getSwiperContents();

        try {
            SwiperViewType swiperViewType = swiperContents.getViewTypeForSwiperPosition(swiperPosition);

            // The broadcast carries the interstitial view's id. The callback only runs when an
            // interstitial id is known for that view index.
            if (swiperViewType == SwiperViewType.INTERSTITIAL && publicationData != null) {
                View interstitialView = swiperContents.getInterstitialViewForSwiperPosition(swiperPosition);

                if (interstitialView != null) {
                    int viewIndex = swiperContents.getInterstitialViewIndexForSwiperPosition(swiperPosition);
                    String interstitialId = publicationData.getInterstitialIdForPageIndex(viewIndex);

                    Intent impressionIntent = new Intent(publicationData.getImpressionIntentAction());
                    impressionIntent.putExtra(publicationData.getImpressionIntentViewIdKey(), interstitialView.getId());
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(impressionIntent);

                    if (interstitialId != null) {
                        callbacks.callOnInterstitialImpression(interstitialId);
                    }
                }
            }
        } catch (IllegalSwiperIndexException ignored) {
        }
    }

    private void reportVisibleAreasChanged(List<PdfPageDataHolder> visiblePageDataHolders) {
        // Empty lists are not forwarded to the listener.
        if(visiblePageDataHolders.isEmpty()) {
            return;
        }

        swiperListener.onAreaInViewChanged(visiblePageDataHolders);
    }
}

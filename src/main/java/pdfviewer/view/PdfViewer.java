/*
 * Hosts a page swiper view and a memory debug view inside a FrameLayout, and connects the swiper's
 * events to a PagesLoader that renders and caches page thumbnails and grid cells. Loading is
 * deferred: load() posts a runnable that creates the PagesLoader and hands the source to the
 * swiper, so pagesLoader stays null until that runnable runs. Swiper state changes drive cache
 * clipping and page loading. Several loader callbacks post back to the UI thread to invalidate or
 * reload pages. Settings are replaced with new builder-made copies and pushed to both helpers, and
 * release() nulls the swiper and loader, which posted runnables check before acting.
 */
package pdfviewer.view;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SizeF;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pdfviewer.interstitials.InterstitialsProvider;
import pdfviewer.listener.Callbacks;
import pdfviewer.listener.VisibleAreaChangedEvent;
import pdfviewer.model.PageCanvasDrawResult;
import pdfviewer.model.PagePart;
import pdfviewer.source.DocumentSource;
import pdfviewer.swiper.PublicationSwiper;
import pdfviewer.swiper.PublicationSwiperListener;
import pdfviewer.util.ActionDebouncer;
import pdfviewer.util.DeviceUtils;
import pdfviewer.util.FileUtils;
import pdfviewer.view.adapter.PdfPageDataHolder;
import pdfviewer.view.helper.PageCanvasDrawHelper;
import pdfviewer.view.helper.PagesLoader;

/**
 * The type parameter only fixes the type stored by setInterstitialsProvider and returned by
 * getInterstitialsProvider; the swiper receives the value as an InterstitialsProvider.
 */
public final class PdfViewer<
        TInterstitialsProvider extends InterstitialsProvider
> extends FrameLayout {
    private static final String TAG = "PdfViewer";
    /**
     * Created in init, except in layout editor preview where it stays null; release() clears it
     * but keeps the instance.
     */
    public Callbacks callbacks;

    /**
     * Throttles visible-area reports to the callbacks; its pending action is cancelled in
     * onDetachedFromWindow and release().
     */
    private final ActionDebouncer percentageInViewCallbackDebouncer = new ActionDebouncer(
            200,
            1000
    );

    /**
     * Created in init and set to null by release(); it stays null in edit mode.
     */
    @SuppressWarnings("NullableProblems")
    private PublicationSwiper publicationSwiper;
    /**
     * Null until the posted load runnable runs, and null again after release().
     */
    @SuppressWarnings("NullableProblems")
    private PagesLoader pagesLoader;

    /**
     * Page index requested through jumpTo before the swiper was initialized; the load runnable
     * passes it to jumpTo again.
     */
    private int initialPageIndex = 0;
    /**
     * Set by the load runnable and read by getPageId; release() clears it.
     */
    private DocumentSource currentSource;
    /**
     * Never changed in place: each setter builds a new copy and pushes it to the helpers, while
     * init hands this default instance to the swiper.
     */
    private PdfViewerSettings pdfSettings = new PdfViewerSettings.Builder().build();
    private TInterstitialsProvider interstitialsProvider;

    /**
     * Receives swiper events and turns them into callback calls, cache clipping and page load
     * requests.
     */
    private final PublicationSwiperListener publicationSwiperListener = new PublicationSwiperListener() {

        @Override
        public void onPdfPageTapped(int tappedPageIndex, PointF tappedPointRelativeToPage) {
            callbacks.callOnPageTap(tappedPageIndex, tappedPointRelativeToPage);
        }

        @Override
        public void onAreaInViewChanged(List<PdfPageDataHolder> visibleHolders) {
            debounceVisibleAreaEvent(visibleHolders);
        }

        // Handles a single holder whose render range changed, such as after a zoom: it keeps the
        // old grid's cells and loads only that page.
        @Override
        public void onVisiblePageRenderRangeChanged(PdfPageDataHolder holder) {
            // Keeping the previous grid lets its cells stay drawable until cells for the new grid
            // arrive; onDraw drops them once the current grid is fully drawn.
            keepCurrentAndPreviousGrid(holder);
            updateMemoryDebugView();

            List<PdfPageDataHolder> currentlyVisibleHolders =
                    new ArrayList<>(Collections.singleton(holder));
            // The same one-element list serves as both the pages of interest and the visible
            // pages, with no neighbours to render.
            pagesLoader.loadPages(currentlyVisibleHolders, currentlyVisibleHolders, null);
        }

        @Override
        public void onSwiperStateChanged(
                List<PdfPageDataHolder> visibleHolders,
                List<PdfPageDataHolder> neighbouringInvisibleHolders
        ) {
            // Callers learn the new visible page indexes before any cache work starts.
            callOnVisiblePagesChanged(visibleHolders);
            // Clears queued rendering work before the loadPages call below queues work for the new
            // set of pages.
            pagesLoader.clearRenderingExecutor();

            List<PdfPageDataHolder> allHoldersOfInterest =
                    new ArrayList<>(visibleHolders);
            allHoldersOfInterest.addAll(neighbouringInvisibleHolders);

            // Example: visible pages 4 and 5 with neighbours 3 and 6 give 3 and 6, so both caches
            // keep pages 3 to 6. Both values are -1 only when the list is empty or holds only
            // nulls, and then nothing is clipped.
            int leftMostPageIndex = getLeftMostPageIndex(allHoldersOfInterest);
            int rightMostPageIndex = getRightMostPageIndex(allHoldersOfInterest);
            if(leftMostPageIndex >= 0 && rightMostPageIndex >= 0) {
                pagesLoader.clipPageCache(leftMostPageIndex, rightMostPageIndex);
                pagesLoader.clipThumbnailCache(leftMostPageIndex, rightMostPageIndex);
            }

            // Visible pages keep the previous grid as a fallback while the new grid renders;
            // off-screen neighbours are not drawn, so only their current grid is kept.
            for (PdfPageDataHolder visibleHolder : visibleHolders) {
                keepCurrentAndPreviousGrid(visibleHolder);
            }
            for (PdfPageDataHolder invisibleHolder : neighbouringInvisibleHolders) {
                keepOnlyCurrentGrid(invisibleHolder);
            }

            updateMemoryDebugView();

            pagesLoader.loadPages(
                    allHoldersOfInterest,
                    visibleHolders,
                    // If we don't need rendering, we don't care about the neighbouring pages
                    !pdfSettings.shouldRenderPdfCellsForNeighbouringInvisiblePages ? null : neighbouringInvisibleHolders
            );
        }

        @Override
        public boolean onDraw(Canvas canvas, PdfPageDataHolder pageDataHolder, float x, float y) {
            int pdfPageIndex = pageDataHolder.getPdfPageIndex();
            Bitmap thumbnail = pagesLoader.getThumbnail(pdfPageIndex);
            boolean isVisible = publicationSwiper.isPageVisible(pageDataHolder.getPdfPageIndex());
            // Off-screen pages get an empty cell list, so only their thumbnail can be drawn.
            List<PagePart> pageParts = isVisible ? pagesLoader.getPageParts(pdfPageIndex) : new ArrayList<>();

            PageCanvasDrawResult result = PageCanvasDrawHelper.drawPageToCanvas(
                    canvas,
                    pageDataHolder,
                    thumbnail,
                    pageParts,
                    x,
                    y,
                    callbacks
            );

            if(pdfSettings.showDebugOutlines) {
                PageCanvasDrawHelper.drawVisibleAreaDebugOutlines(
                        canvas,
                        pdfPageIndex,
                        pageDataHolder.getVisibleArea()
                );
                PageCanvasDrawHelper.drawEnrichmentDebugPositionDots(
                        canvas,
                        pageDataHolder,
                        x,
                        y
                );
            }

            // Once every available cell of the current grid was drawn, the previous grid is no
            // longer needed as a fallback and is dropped from the cache.
            if(result.allAvailableCellsWereDrawn && result.somethingWasDrawn) {
                keepOnlyCurrentGrid(pageDataHolder);
            }

            return result.somethingWasDrawn;
        }

    };

    /**
     * Starts true so the first load() does not call recycle(); load() sets it false and release()
     * sets it true again.
     */
    private boolean recycled = true;
    /**
     * At most one load runnable is pending: load() removes the previous one before posting a new
     * one.
     */
    private Runnable pendingLoadRunnable;
    /**
     * 0 is Configuration.ORIENTATION_UNDEFINED, so the first change to a defined orientation
     * notifies the swiper.
     */
    private int previousDeviceOrientation = 0;

    /**
     * Registered on the application context in init and unregistered in release(); these callbacks
     * can arrive before load() or after release(), hence the null checks on pagesLoader.
     */
    private final ComponentCallbacks2 memoryCallbacks = new ComponentCallbacks2() {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
            // A low-memory signal is passed on as the strongest trim level.
            if (pagesLoader != null) {
                pagesLoader.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
        }

        @Override
        public void onTrimMemory(int level) {
            if (pagesLoader != null) {
                pagesLoader.onTrimMemory(level);
            }
        }
    };

    private final PagesLoader.PagesLoaderListener pagesLoaderListener = new PagesLoader.PagesLoaderListener() {

        // The cell-cache size is reported in buckets of this width; the thumbnail limit only
        // triggers a debug log, it does not cap the cache.
        private final int PDF_CACHE_CALLBACK_INTERVAL = 50;
        private final int THUMB_CACHE_CALLBACK_LIMIT = 6;
        // -1 marks that no size has been reported yet, so the first report never matches it.
        private int lastThumbnailCacheSize = -1;
        private int lastPdfCellCacheSize = -1;

        @Override
        public void onPagePartLoaded(PagePart pagePart) {
            // Posted so the render callback and the page invalidation run on the UI thread; by
            // then release() may have nulled the helpers.
            post(new Runnable() {
                @Override
                public void run() {
                    // Do not do anything after recycle. We could be accessing a null object
                    if(pagesLoader == null || publicationSwiper == null) {
                        return;
                    }

                    callbacks.callOnRender(pagesLoader.getPageCount());
                    publicationSwiper.invalidateViewForPage(pagePart.page);
                }
            });
        }

        @Override
        public void onPagePartLoadError(int page, Throwable error) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Do not do anything after recycle. We could be accessing a null object
                    if(callbacks == null) {
                        return;
                    }

                    callbacks.callOnPageError(page, error);
                    callbacks.receiveDebugLog("PAGE_PART_LOAD_ERROR", error.toString());
                }
            });
        }

        @Override
        public void onNewPageSourceAvailable(int pdfPageIndex, boolean newCellAdded) {
            // The source for a page part has become available.
            // If the page is currently visible, then proceed to see if this newly loaded
            // source can be used straight away.
            post(new Runnable() {
                @Override
                public void run() {
                    // Do not do anything after recycle. We could be accessing a null object
                    if(pagesLoader == null || publicationSwiper == null) {
                        return;
                    }

                    // Only visible pages are reloaded, and the request covers all visible holders
                    // rather than just this page.
                    if(publicationSwiper.isPageVisible(pdfPageIndex)) {
                        List<PdfPageDataHolder> visibleHolders = publicationSwiper.getCurrentVisiblePages();
                        pagesLoader.loadPages(visibleHolders, visibleHolders, null);
                    }
                }
            });
        }

        // Runs on the caller's thread without posting. Example: sizes 5, 7, 7, 8 log for 7 and 8
        // only, because 5 is within the limit and the repeated 7 returns early.
        @Override
        public void onThumbnailCacheSizeChanged(int newSize) {
            if(newSize == lastThumbnailCacheSize) {
                return;
            }

            if(newSize > THUMB_CACHE_CALLBACK_LIMIT) {
                callbacks.receiveDebugLog(
                        "THUMB_CACHE_LIMIT",
                        "Size of " + newSize + " exceeds expected limit of " + THUMB_CACHE_CALLBACK_LIMIT
                );
            }

            lastThumbnailCacheSize = newSize;
        }

        // Logs only when the size crosses into another bucket of 50. Example: from 120 (bucket 2)
        // to 155 (bucket 3) logs an increase with "[150, 200["; from 155 to 99 (bucket 1) logs a
        // decrease with "[50, 100["; the first report of 10 compares bucket 0 with -1 and logs an
        // increase.
        @Override
        public void onPdfCellCacheSizeChanged(int newSize) {
            if(newSize == lastPdfCellCacheSize) {
                return;
            }

            int lastCounter = lastPdfCellCacheSize < 0 ? -1 : lastPdfCellCacheSize / PDF_CACHE_CALLBACK_INTERVAL;
            int newCounter = newSize / PDF_CACHE_CALLBACK_INTERVAL;
            String metricDisplay =
                    "["
                    + (newCounter * PDF_CACHE_CALLBACK_INTERVAL)
                    + ", "
                    + ((newCounter + 1) * PDF_CACHE_CALLBACK_INTERVAL)
                    + "[";

            if(newCounter > lastCounter) {
                callbacks.receiveDebugLog("PDF_CACHE_INCREASE", metricDisplay);
            } else if(newCounter < lastCounter) {
                callbacks.receiveDebugLog("PDF_CACHE_DECREASE", metricDisplay);
            }

            lastPdfCellCacheSize = newSize;
        }

        // Not posted: it checks the helpers, logs the cache sizes, trims caches to the visible
        // range and then reloads the visible pages.
        @Override
        public void onOutOfMemoryError(int thumbCacheSize, int pdfCellCacheSize) {
            if(pagesLoader == null || publicationSwiper == null) {
                return;
            }

            callbacks.receiveDebugLog(
                    "RENDERING_OUT_OF_MEMORY",
                    "Thumb cache size " + thumbCacheSize
                            + ", PDF cells cache size " + pdfCellCacheSize
            );

            // Proactively free up memory
            List<PdfPageDataHolder> currentlyVisibleHolders = publicationSwiper.getCurrentVisiblePages();
            // Both ends come from the same non-empty check; the later branches fall back to a
            // single page when only one end has a non-negative index.
            int firstVisiblePage = -1;
            if(currentlyVisibleHolders.size() > 0) {
                firstVisiblePage = currentlyVisibleHolders.get(0).getPdfPageIndex();
            }
            int lastVisiblePage = -1;
            if(currentlyVisibleHolders.size() > 0) {
                lastVisiblePage = currentlyVisibleHolders.get(currentlyVisibleHolders.size() - 1).getPdfPageIndex();
            }

            if(firstVisiblePage >= 0 && lastVisiblePage >= 0) {
                // Example: visible holders for pages 7 and 8 give clipCachesToOnlyKeepThumbsFor(7,
                // 8).
                pagesLoader.clipCachesToOnlyKeepThumbsFor(firstVisiblePage, lastVisiblePage);
            } else if(firstVisiblePage >= 0) {
                pagesLoader.clipCachesToOnlyKeepThumbsFor(firstVisiblePage, firstVisiblePage);
            } else if(lastVisiblePage >= 0) {
                pagesLoader.clipCachesToOnlyKeepThumbsFor(lastVisiblePage, lastVisiblePage);
            }

            // Requests the visible pages again after memory was freed, with no neighbours to
            // render.
            pagesLoader.loadPages(currentlyVisibleHolders, currentlyVisibleHolders, null);
        }

        @Override
        public void onRequestToSetPageSizeFor(PdfPageDataHolder pageDataHolder) {
            if(pageDataHolder == null) {
                return;
            }

            setPageSizeForPage(pageDataHolder);
        }
    };

    /**
     * Created in each constructor before init, because init adds it as a child and sets its
     * visibility.
     */
    private final MemoryDebugView _memoryDebugView;

    public PdfViewer(Context context) {
        super(context);
        _memoryDebugView = new MemoryDebugView(context);
        init(context);
    }

    public PdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        _memoryDebugView = new MemoryDebugView(context);
        init(context);
    }

    public PdfViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _memoryDebugView = new MemoryDebugView(context);
        init(context);
    }

    /**
     * In edit mode it returns before anything is created, leaving callbacks and the swiper null.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        callbacks = new Callbacks();
        publicationSwiper = new PublicationSwiper(
            context,
            pdfSettings,
            publicationSwiperListener,
            callbacks
        );
        // The swiper view is added first, so the debug view added next is drawn on top of it.
        addView(publicationSwiper.getSwiperView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(_memoryDebugView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _memoryDebugView.setIsVisible(pdfSettings.showDebugOutlines);

        // Registered on the application context, so it outlives this view until release()
        // unregisters it.
        context.getApplicationContext().registerComponentCallbacks(memoryCallbacks);
    }

    /**
     * Passing both the current and previous cell counts makes the loader keep cells from both
     * grids of this page.
     */
    private void keepCurrentAndPreviousGrid(PdfPageDataHolder pageDataHolder) {
        pagesLoader.clipPageZoomCache(
                pageDataHolder.getPdfPageIndex(),
                pageDataHolder.getTotalNbCellsInGrid(),
                pageDataHolder.getPreviousTotalNbCellsInGrid()
        );
    }

    /**
     * Passing the current cell count twice keeps only the current grid's cells for this page.
     */
    private void keepOnlyCurrentGrid(PdfPageDataHolder pageDataHolder) {
        int totalNbCellsInGrid = pageDataHolder.getTotalNbCellsInGrid();
        pagesLoader.clipPageZoomCache(
                pageDataHolder.getPdfPageIndex(),
                totalNbCellsInGrid,
                totalNbCellsInGrid
        );
    }

    private void updateMemoryDebugView() {
        // The debug view is only refreshed while debug outlines are shown.
        if(!pdfSettings.showDebugOutlines) {
            return;
        }

        _memoryDebugView.updateMemoryUsage();
    }

    /**
     * Example: a 1080-pixel-wide view in dual-page mode gives each page 540 pixels of width; the
     * last flag is true only in landscape single-page mode.
     */
    private void setPageSizeForPage(PdfPageDataHolder pageDataHolder) {
        Context context = getContext();
        boolean isDualPageMode = pdfSettings.shouldDisplayInDualPageMode(context);
        boolean isLandscape = DeviceUtils.isLandscape(context);
        int pdfPageIndex = pageDataHolder.getPdfPageIndex();
        SizeF pageSize = pagesLoader.getPageSize(pdfPageIndex);
        float viewWidth = getWidth();
        int viewHeight = getHeight();
        float width = isDualPageMode ? (viewWidth / 2.0F) : viewWidth;
        pageDataHolder.setPageSize(
                pageSize,
                width,
                viewHeight,
                isLandscape && !isDualPageMode
        );
    }

    private void debounceVisibleAreaEvent(List<PdfPageDataHolder> pageDataHolders) {
        percentageInViewCallbackDebouncer.debounceAction(() -> reportVisibleAreaChangedEvent(pageDataHolders));
    }

    /**
     * Null holders and parts that are not visible are skipped; an event is still sent when nothing
     * is visible, with an empty list.
     */
    private void reportVisibleAreaChangedEvent(List<PdfPageDataHolder> pageDataHolders) {
        List<VisibleAreaChangedEvent.VisiblePart> visibleParts = new ArrayList<>();

        for (int i = 0; i < pageDataHolders.size(); i++) {
            PdfPageDataHolder pageDataHolder = pageDataHolders.get(i);
            if (pageDataHolder == null) {
                continue;
            }

            VisibleAreaChangedEvent.VisiblePart visibleArea = pageDataHolder.getVisiblePart();
            if(visibleArea.isVisible()) {
                visibleParts.add(visibleArea);
            }
        }

        callbacks.callOnVisibleAreaChanged(new VisibleAreaChangedEvent(visibleParts));
    }

    /**
     * Only frees the loader's resources; the reference is replaced when the next load runnable
     * creates a new loader.
     */
    private void recycle() {
        if(pagesLoader != null) {
            pagesLoader.recycle();
        }
        recycled = true;
    }

    /**
     * A null list sends nothing; otherwise the holders' page indexes are passed on in list order.
     */
    private void callOnVisiblePagesChanged(List<PdfPageDataHolder> visiblePageDataHolders) {
        if(visiblePageDataHolders == null) {
            return;
        }

        Integer[] pdfPageIndexes = new Integer[visiblePageDataHolders.size()];
        for(int i = 0; i < visiblePageDataHolders.size(); i++) {
            pdfPageIndexes[i] = visiblePageDataHolders.get(i).getPdfPageIndex();
        }

        callbacks.callOnVisiblePagesChanged(pdfPageIndexes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (publicationSwiper != null) {
            // Realigns the swiper on the element that is most in view after the view is attached.
            publicationSwiper.jumpToMostVisibleElement();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only the return to VISIBLE matters: the visible pages are requested again, since
        // onDetachedFromWindow flushes the cache.
        if(visibility != VISIBLE) {
            return;
        }

        if(pagesLoader != null && publicationSwiper != null) {
            List<PdfPageDataHolder> currentlyVisibleHolders =
                    publicationSwiper.getCurrentVisiblePages();
            pagesLoader.loadPages(currentlyVisibleHolders, currentlyVisibleHolders, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cache is flushed before detaching; pages are loaded again when the window becomes
        // visible.
        if(pagesLoader != null) {
            pagesLoader.flushCache();
        }

        percentageInViewCallbackDebouncer.cancel();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (publicationSwiper != null) {
            publicationSwiper.onSizeChanged();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The swiper is told only when the orientation differs from the last seen value, so other
        // configuration changes do not trigger it.
        if(publicationSwiper != null && newConfig.orientation != previousDeviceOrientation) {
            publicationSwiper.onOrientationChanged();
        }

        previousDeviceOrientation = newConfig.orientation;
    }

    /**
     * The jump is posted so it runs on a later pass of the UI message queue; if release() ran in
     * between, it does nothing.
     */
    private void refreshUIAfterSizeChange() {
        // Jump back to the most visible element once the new layout has been applied.
        post(new Runnable() {
            @Override
            public void run() {
                if (publicationSwiper == null) {
                    return;
                }
                publicationSwiper.jumpToMostVisibleElement();
            }
        });
    }

    /**
     * The loader is updated only once it exists; the swiper is always updated.
     */
    private void updatePdfViewerSettingsOfHelpers() {
        if(pagesLoader != null) {
            pagesLoader.updatePdfSettings(pdfSettings);
        }
        publicationSwiper.updateSettings(pdfSettings);
    }

    /**
     * A second call recycles the current loader and cancels a load that has not run yet, so only
     * the latest source is loaded.
     */
    public void load(DocumentSource source) {
        if(!recycled) {
            recycle();
        }
        recycled = false;

        if (pendingLoadRunnable != null) {
            removeCallbacks(pendingLoadRunnable);
        }

        pendingLoadRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that release() or a later load() does not remove a runnable
                // that has already run.
                pendingLoadRunnable = null;
                // After release() the swiper is null, so a runnable posted afterwards does nothing
                // and the viewer cannot load again.
                if (publicationSwiper == null) {
                    // Here the publication swiper is not there anymore, because the PdfViewer
                    // was released (see 'release()' method.)
                    return;
                }

                currentSource = source;

                pagesLoader = new PagesLoader(
                    source,
                    pdfSettings,
                    DeviceUtils.maxRenderPixels(getContext()),
                    pagesLoaderListener
                );

                publicationSwiper.setPublication(source, interstitialsProvider);
                // Applies the index stored by earlier jumpTo calls, which stays at its default of
                // 0 if none were made.
                jumpTo(initialPageIndex);
            }
        };
        post(pendingLoadRunnable);
    }

    /**
     * Cancels pending work, frees the loader and the swiper, and clears the callbacks. Afterwards
     * the posted runnables and load() find the swiper null and return.
     */
    public void release() {
        getContext().getApplicationContext().unregisterComponentCallbacks(memoryCallbacks);

        if (pendingLoadRunnable != null) {
            removeCallbacks(pendingLoadRunnable);
            pendingLoadRunnable = null;
        }

        percentageInViewCallbackDebouncer.cancel();

        if(pagesLoader != null) {
            pagesLoader.recycle();
            pagesLoader = null;
        }

        if(publicationSwiper != null) {
            publicationSwiper.release();
            publicationSwiper = null;
        }

        if(callbacks != null) {
            callbacks.clear();
        }

        currentSource = null;
        interstitialsProvider = null;

        recycled = true;
    }

    /**
     * Stores the provider even when the swiper is gone; the load runnable also passes it to
     * setPublication.
     */
    public void setInterstitialsProvider(TInterstitialsProvider interstitialsProvider) {
        this.interstitialsProvider = interstitialsProvider;
        updateSwiperInterstitials();
    }

    public void updateSwiperInterstitials() {
        if (publicationSwiper == null) {
            return;
        }
        publicationSwiper.setInterstitialsProvider(interstitialsProvider);
    }

    /**
     * Dual-page mode halves each page's width in setPageSizeForPage, so after the settings change
     * the view jumps back to the most visible element.
     */
    public void setDualPageModeAllowed(boolean dualPageModeAllowed) {
        this.pdfSettings = this.pdfSettings
                                    .toBuilder()
                                    .withDualPageModeAllowed(dualPageModeAllowed)
                                    .build();
        updatePdfViewerSettingsOfHelpers();
        refreshUIAfterSizeChange();
    }

    /**
     * The old logo is recycled only after the helpers have received the new settings, so they no
     * longer refer to the recycled bitmap.
     */
    public void setPlaceholderAbsoluteFilePath(String absoluteFilePath) {
        Bitmap previous = pdfSettings.loadingLogo;
        Bitmap newLoadingLogoBitmap = FileUtils.getBitmapFromPath(
                getContext(),
                absoluteFilePath,
                callbacks
        );

        this.pdfSettings = this.pdfSettings
                .toBuilder()
                .withLoadingLogo(newLoadingLogoBitmap)
                .build();
        updatePdfViewerSettingsOfHelpers();
        if(previous != null) {
            previous.recycle();
        }
    }

    public void setDoubleTapEnabled(boolean enabled) {
        // Does nothing when the value is unchanged.
        if(enabled != this.pdfSettings.doubleTapEnabled) {
            this.pdfSettings = this.pdfSettings
                    .toBuilder()
                    .withDoubleTapEnabled(enabled)
                    .build();
            updatePdfViewerSettingsOfHelpers();
        }
    }

    @SuppressWarnings("unused")
    public void setShowDebugOutlines(boolean enabled) {
        if(enabled != this.pdfSettings.showDebugOutlines) {
            this.pdfSettings = this.pdfSettings
                                        .toBuilder()
                                        .withShowDebugOutlines(enabled)
                                        .build();

            // The cache is flushed so pages are drawn again with the new setting; before load()
            // only the settings field changes here.
            if(pagesLoader != null) {
                pagesLoader.updatePdfSettings(this.pdfSettings);
                pagesLoader.flushCache();
                updatePdfViewerSettingsOfHelpers();
            }
        }

        // The debug view's visibility is set even when the setting was unchanged.
        _memoryDebugView.setIsVisible(enabled);
    }

    /**
     * Does nothing when unchanged; before load() only the settings field is replaced.
     */
    public void setShowNormalizedGridDebugOutlines(boolean enabled) {
        if(enabled == pdfSettings.showNormalizedGridDebugOutlines) {
            return;
        }

        this.pdfSettings = this.pdfSettings
                                    .toBuilder()
                                    .withShowNormalizedGridDebugOutlines(enabled)
                                    .build();

        if(pagesLoader != null) {
            updatePdfViewerSettingsOfHelpers();
            pagesLoader.flushCache();
        }
    }

    /**
     * Before the swiper is initialized the index is stored for the load runnable; afterwards the
     * swiper jumps at once.
     */
    public void jumpTo(int pageIndex) {
        if (publicationSwiper.isInitialized()) {
            publicationSwiper.jumpToPageIndex(pageIndex);
        } else {
            initialPageIndex = pageIndex;
        }
    }

    @SuppressWarnings("unused")
    public Double getPageId(int pageIndex) {
        if(currentSource != null) {
            return currentSource.getPageId(pageIndex);
        }
        return null;
    }

    @SuppressWarnings("unused")
    public TInterstitialsProvider getInterstitialsProvider() {
        return interstitialsProvider;
    }

    /**
     * Returns the smallest page index, skipping nulls, or -1 for an empty list or a list of only
     * nulls. Example: holders for pages 5, null, 3 and 6 give 3.
     */
    private int getLeftMostPageIndex(List<PdfPageDataHolder> holderList) {
        int index = -1;
        for (PdfPageDataHolder holder : holderList) {
            if (holder == null) {
                continue;
            }
            if (index != -1) {
                if (holder.getPdfPageIndex() < index) {
                    index = holder.getPdfPageIndex();
                }
            } else {
                index = holder.getPdfPageIndex();
            }
        }
        return index;
    }

    /**
     * Returns the largest page index, skipping nulls, or -1 for an empty list or a list of only
     * nulls. Example: holders for pages 5, null, 3 and 6 give 6.
     */
    private int getRightMostPageIndex(List<PdfPageDataHolder> holderList) {
        int index = -1;
        for (PdfPageDataHolder holder : holderList) {
            if (holder == null) {
                continue;
            }
            if (index != -1) {
                if (holder.getPdfPageIndex() > index) {
                    index = holder.getPdfPageIndex();
                }
            } else {
                index = holder.getPdfPageIndex();
            }
        }
        return index;
    }

}

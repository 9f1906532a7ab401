/*
 * Shows a horizontally scrolling strip of page thumbnails. The control is its own scroll view, and
 * a content view covers only a window of the strip around the visible area. Thumbnails are taken
 * from the data source, scaled, and cached in a separate image store under a page number and a
 * variant string made from the orientation. A queue of "page-variant" ids is loaded one entry at a
 * time, and each finished load schedules the next one. Scroll callbacks turn the content offset
 * into fractionalPageNumber, while the page setters go the other way through repositionContent;
 * observers hear of changes through will/didChangeValueForKey.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.imagestore.InMemoryImageStore;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.RunnableWith;

import java.util.ArrayList;

public class PagedDocThumbnailControl extends ScrollView implements Control, PagedDocControlNavigator, ScrollViewDelegate, Observable {

    protected PagedDocThumbnailContentView contentView;
    /**
     * Set to this object in initControl, so every scroll call made through it acts on the control
     * itself.
     */
    protected PagedDocThumbnailControl scrollView;

    /**
     * Supplies the full-size page images; thumbnails built from them are kept in imageStore, not
     * here.
     */
    protected DocumentImageStore dataSource;
    protected DocumentImageStore imageStore;
    protected int numberOfPages;
    protected int pageNumber;
    /**
     * The value 2 selects the portrait size and placeholder, and any other value selects
     * landscape; its decimal string is the variant key for the image store.
     */
    protected int pageOrientation;
    /**
     * Scroll position measured in pages; rounding it gives the centre page used for preloading and
     * trimming.
     */
    protected float fractionalPageNumber;
    protected Size pageSize;
    protected Size landscapeSize;
    protected Size portraitSize;
    protected float pageSeparation;
    /**
     * Returned by imageForPageNumber when no thumbnail is cached, and swapped by the orientation
     * and placeholder setters.
     */
    protected Bitmap placeholderImage;
    protected Bitmap landscapePlaceholderImage;
    protected Bitmap portraitPlaceholderImage;
    /**
     * Holds "page-variant" ids, and the front entry is loaded next; it stays null until
     * setDataSource creates it.
     */
    protected ArrayList<String> imagePreloadQueue;
    /**
     * True while one load is in flight; it is cleared when that load finishes or when a direct
     * fetch returns null.
     */
    protected boolean preloadingImages = false;
    protected boolean limitMemoryUse;
    /**
     * A copy of the most recent touch-down, which the click listener uses to find the tapped
     * position.
     */
    private MotionEvent lastEvent;
    private Control.EventManager em = new Control.EventManager(this);
    private Observable.ObservationManager om = new Observable.ObservationManager(this);

    public PagedDocThumbnailControl(Context context) {
        super(context);

        initControl();
    }

    public PagedDocThumbnailControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        initControl();
    }

    public PagedDocThumbnailControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initControl();
    }

    @Override
    public void addActionForControlEvents(Object target, String selectorName, int controlEvents) {
        em.addActionForControlEvents(target, selectorName, controlEvents);
    }

    @Override
    public void addObserver(Object target, String selectorName, int options, Object context) {
        om.addObserver(target, selectorName, options, context);
    }

    @Override
    public DocumentImageStore dataSource() {
        return this.dataSource;
    }

    @Override
    public void didChangeValueForKey(String key) {
        om.didChangeValueForKey(key);
    }

    @Override
    public float fractionalPageNumber() {
        return this.fractionalPageNumber;
    }

    /**
     * Half the view width minus half a page, so the first and last pages can sit centred; width
     * 400 with page width 100 gives 200 - 50 = 150. The width is halved with integer division.
     */
    float horizontalPadding() {
        return (this.getWidth() / 2) - (pageSize.width / 2f);
    }

    Bitmap imageForPageNumber(int pageNumber, int pageOrientation) {
        String variant = String.format("%d", pageOrientation);

        Bitmap image = this.imageStore.imageForPageNumber(pageNumber, variant);

        // The placeholder can itself be null if none was set for the current orientation.
        return (image != null) ? image : placeholderImage;
    }

    public DocumentImageStore imageStore() {
        return this.imageStore;
    }

    public Bitmap landscapePlaceholderImage() {
        return this.landscapePlaceholderImage;
    }

    public Size landscapeSize() {
        return this.landscapeSize;
    }

    @Override
    public void layoutSubviews() {
        super.layoutSubviews();

        // Runs only when the size has changed, because the padding and content size depend on the
        // view width.
        if (!lastLayoutSize.equals(new Size(this.getWidth(), this.getHeight()))) {
            lastLayoutSize = new Size(this.getWidth(), this.getHeight());

            repositionContent();
            redrawContent();
        }
    }

    private Size lastLayoutSize;

    public boolean limitMemoryUse() {
        return this.limitMemoryUse;
    }

    @Override
    public void newImageForPageNumber(int pageNumber, int pageVersion, int pageOrientation) {
        // Only version 0 is handled; a cached thumbnail for that page is dropped so that it gets
        // rebuilt from the new image.
        if (pageVersion != 0)
            return;

        String variant = String.format("%d", pageOrientation);

        this.imageStore.removeImageForPageNumber(pageNumber, variant);

        // When a new image arrives, start loading it if we think it will continue to be needed.
        // Otherwise it will be loaded as necessary when we scroll around.
        if (pageOrientation == this.pageOrientation && Math.abs(centrePage() - pageNumber) <= 4) {
            preloadImageForPageNumber(pageNumber);
            redrawContent();
        }

    }

    @Override
    public int numberOfPages() {
        return this.numberOfPages;
    }

    @Override
    public int pageNumber() {
        return this.pageNumber;
    }

    @Override
    public int pageOrientation() {
        return this.pageOrientation;
    }

    public float pageSeparation() {
        return this.pageSeparation;
    }

    Size pageSize() {
        return pageSize;
    }

    Bitmap placeholderImage() {
        return this.placeholderImage;
    }

    public Bitmap portraitPlaceholderImage() {
        return this.portraitPlaceholderImage;
    }

    public Size portraitSize() {
        return this.portraitSize;
    }

    /**
     * The front id is read but not removed here; it is removed once its load finishes, in
     * buildThumbnailFromImage or in the null branch below.
     */
    protected void preloadNextImage() {
        if (preloadingImages || imagePreloadQueue.isEmpty())
            return;

        preloadingImages = true;

        String queueId = imagePreloadQueue.get(0);

        final int pageNumber = pageNumberFromQueueId(queueId);
        String _pageVariant = variantFromQueueId(queueId);
        final int pageOrientation = Integer.parseInt(_pageVariant);
        final String pageVariant = _pageVariant;
        // Captured so that a result arriving after the data source has been replaced is passed on
        // as null; no stale thumbnail is saved, but the queue still moves on.
        final DocumentImageStore source = this.dataSource;

        if (!this.dataSource.threadedImageForPageNumber(pageNumber, pageVariant, 0, new RunnableWith<Bitmap>() {
            @Override
            public void run(Bitmap image) {
                buildThumbnailFromImage(source == dataSource ? image : null, pageNumber, pageOrientation);
            }
        })) {
            // Threaded loading not available: fetch the image directly and scale it in the background.
            final Bitmap image = this.dataSource.imageForPageNumber(pageNumber, pageVariant, 2);
            if (image != null) {
                Dispatch.globalQueue(0).post(new Runnable() {
                    @Override
                    public void run() {
                        buildThumbnailFromImage(source == dataSource ? image : null, pageNumber, pageOrientation);
                    }
                });
            }
            else {
                // No image came back, so the entry is dropped and the flag is cleared here,
                // because buildThumbnailFromImage will not run for it.
                imagePreloadQueue.remove(queueId);

                preloadingImages = false;

                if (!imagePreloadQueue.isEmpty())
                    Dispatch.performSelectorAfterDelay(this, "preloadNextImage", null, 0);
            }
        }
    }

    public void releaseMemory() {
        // Keeps the thumbnails within 4 pages of the centre, at most 9, which matches the array
        // size. With centre 2 of 20 pages, start is 0 and end is 6, so slots 0 to 6 are used.
        int centrePage = centrePage();
        int start = Math.max(centrePage - 4, 0);
        int end = Math.min(centrePage + 4, numberOfPages - 1);
        Bitmap[] cachedImages = new Bitmap[9];
        String variant = String.format("%d", pageOrientation);

        // Make a copy of the images we want to keep.
        for (int i = start; i <= end; ++i)
            cachedImages[i - start] = this.imageStore.imageForPageNumber(i, variant);

        this.imageStore.releaseMemory();

        // Put the images we copied back in the image store.
        for (int i = start; i <= end; ++i) {
            if (cachedImages[i - start] != null)
                this.imageStore.saveImage(cachedImages[i - start], i, variant);
        }
    }

    @Override
    public void removeActionForControlEvents(Object target, String selectorName, int controlEvents) {
        em.removeActionForControlEvents(target, selectorName, controlEvents);
    }

    @Override
    public void removeObserver(Object target, String selectorName) {
        om.removeObserver(target, selectorName);
    }

    @Override
    public void scrollViewDidEndDecelerating(ScrollView scrollView) {
        // When scrolling settles, the page position is synced and the full window of 10 pages on
        // each side is queued.
        syncFractionalPageNumber();

        preloadImagesAroundPageNumber(centrePage());
        redrawContentIfNeeded();
    }

    @Override
    public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) {
        syncFractionalPageNumber();

        preloadImagesAroundPageNumber(centrePage());
        redrawContentIfNeeded();
    }

    @Override
    public void scrollViewDidScroll(ScrollView scrollView) {
        syncFractionalPageNumber();

        // While a scroll is still moving, only the centre page is queued, which keeps the queue
        // short.
        preloadImageForPageNumber(centrePage());
        redrawContentIfNeeded();
    }

    @Override
    public void scrollViewWillBeginDecelerating(ScrollView scrollView) {
    }

    @Override
    public void scrollViewWillBeginDragging(ScrollView scrollView) {
        redrawContentIfNeeded();
    }

    public void sendActionsForControlEvent(int controlEvents, Object target) {
        em.sendActionsForControlEvents(controlEvents, target);
    }

    @Override
    public void sendActionsForControlEvents(int controlEvents) {
        em.sendActionsForControlEvents(controlEvents, this);
    }

    @Override
    public void setDataSource(DocumentImageStore dataSource) {
        // A different data source discards every cached thumbnail by swapping in a fresh in-memory
        // store and an empty queue; passing the same object does nothing.
        if (dataSource != this.dataSource) {
            this.dataSource = dataSource;
            this.setImageStore((DocumentImageStore) new InMemoryImageStore().init());
            this.imagePreloadQueue = new ArrayList<String>();

            redrawContent();
        }
    }

    @Override
    public void setFractionalPageNumber(float fractionalPageNumber) {
        // Observers get will/did notifications even when the value is unchanged. A change scrolls
        // the strip through repositionContent.
        willChangeValueForKey("fractionalPageNumber");

        if (fractionalPageNumber != this.fractionalPageNumber) {
            this.fractionalPageNumber = fractionalPageNumber;

            if (getVisibility() == View.VISIBLE)
                preloadImagesAroundPageNumber(centrePage());

            repositionContent();
        }

        didChangeValueForKey("fractionalPageNumber");
    }

    public void setHidden(boolean hidden) {
        // Preloading happens before the view is shown. Redrawing happens after, because
        // redrawContent does nothing while the view is not visible.
        if (!hidden)
            preloadImagesAroundPageNumber(centrePage());
        super.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (!hidden)
            redrawContent();
    }

    public void setImageStore(DocumentImageStore imageStore) {
        this.imageStore = imageStore;
    }

    public void setLandscapePlaceholderImage(Bitmap landscapePlaceholderImage) {
        if (landscapePlaceholderImage != this.landscapePlaceholderImage) {
            this.landscapePlaceholderImage = landscapePlaceholderImage;

            // Every orientation but 2 uses the landscape placeholder, as in setPageOrientation.
            if (pageOrientation != 2)
                setPlaceholderImage(this.landscapePlaceholderImage);
        }
    }

    public void setLandscapeSize(Size landscapeSize) {
        this.landscapeSize = landscapeSize;
    }

    public void setLimitMemoryUse(boolean limitMemoryUse) {
        this.limitMemoryUse = limitMemoryUse;
    }

    @Override
    public void setNumberOfPages(int numberOfPages) {
        if (numberOfPages != this.numberOfPages) {
            this.numberOfPages = numberOfPages;

            // Resets to page 0 through the observable setters, which neither preload nor scroll;
            // repositionContent then resizes the strip and scrolls it.
            setPageNumberObservably(0);
            setFractionalPageNumberObservably(0);

            repositionContent();
        }
    }

    @Override
    public void setPageNumber(int pageNumber) {
        willChangeValueForKey("pageNumber");

        // Preloads around the requested page before storing it. setFractionalPageNumber then
        // scrolls, so its own fractionalPageNumber notifications nest inside those for pageNumber.
        if (getVisibility() == View.VISIBLE)
            preloadImagesAroundPageNumber(pageNumber);

        this.pageNumber = pageNumber;
        setFractionalPageNumber(this.pageNumber);

        didChangeValueForKey("pageNumber");
    }

    @Override
    public void setPageOrientation(int pageOrientation) {
        this.pageOrientation = pageOrientation;
        this.pageSize = (this.pageOrientation == 2) ? portraitSize : landscapeSize;
        this.placeholderImage = (this.pageOrientation == 2) ? portraitPlaceholderImage : landscapePlaceholderImage;

        // With limitMemoryUse set, every thumbnail is dropped, including those for other
        // orientations.
        if (limitMemoryUse && this.imageStore != null)
            this.imageStore.removeAllImages();

        if (getVisibility() == View.VISIBLE)
            preloadImagesAroundPageNumber(centrePage());
        repositionContent();
        contentView.invalidate();
        // Repeats the reposition and redraw after the layout pass that is already pending, when
        // the view width and height may have changed.
        post(new Runnable() {
            @Override
            public void run() {
                repositionContent();
                redrawContent();
            }
        });
    }

    public void setPageSeparation(float pageSeparation) {
        if (pageSeparation != this.pageSeparation) {
            this.pageSeparation = pageSeparation;

            repositionContent();
        }
    }

    void setPageSize(Size pageSize) {
        this.pageSize = pageSize;
    }

    void setPlaceholderImage(Bitmap placeholderImage) {
        this.placeholderImage = placeholderImage;
    }

    public void setPortraitPlaceholderImage(Bitmap portraitPlaceholderImage) {
        if (portraitPlaceholderImage != this.portraitPlaceholderImage) {
            this.portraitPlaceholderImage = portraitPlaceholderImage;

            if (pageOrientation == 2)
                setPlaceholderImage(this.portraitPlaceholderImage);
        }
    }

    public void setPortraitSize(Size portraitSize) {
        this.portraitSize = portraitSize;
    }

    @Override
    public void willChangeValueForKey(String key) {
        om.willChangeValueForKey(key);
    }

    /////

    private void buildThumbnailFromImage(Bitmap _image, final int pageNumber, final int pageOrientation) {
        final String finalVariant = String.format("%d", pageOrientation);
        final Bitmap finalThumbimage;
        final DocumentImageStore store = this.imageStore;

        if (_image != null && !store.hasImageForPageNumber(pageNumber, finalVariant))
            finalThumbimage = BitmapUtils.createScaledBitmap(_image, pageOrientation == 2 ? portraitSize : landscapeSize);
        else
            finalThumbimage = null;

        Dispatch.mainQueue().post(new Runnable() {
            @Override
            public void run() {
                if (finalThumbimage != null && !store.hasImageForPageNumber(pageNumber, finalVariant)) {
                    store.saveImage(finalThumbimage, pageNumber, finalVariant);

                    redrawContent();
                }

                imagePreloadQueue.remove(queueIdForPageNumber(pageNumber, finalVariant));

                preloadingImages = false;

                if (!imagePreloadQueue.isEmpty())
                    Dispatch.performSelectorAfterDelay(PagedDocThumbnailControl.this, "preloadNextImage", null, 0);
            }
        });
    }

    private int centrePage() {
        // Rounds half up: 4.5 gives 5 and 4.49 gives 4.
        return Math.round(fractionalPageNumber);
    }

    private void initControl() {
        // Sizes start at zero so that the layout and redraw maths can run before the real sizes
        // are set.
        this.limitMemoryUse = true;
        this.lastLayoutSize = new Size(0, 0);
        this.pageSize = new Size(0, 0);

        this.setScrollView(this);
        super.setDelegate(this);

        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setDecelerationRate(DecelerationRateFast);

        setContentView(new PagedDocThumbnailContentView(this.getContext()));
        contentView.setControl(this);
        contentView.setBackgroundColor(Color.TRANSPARENT);

        scrollView.addView(contentView);

        scrollView.contentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPage(lastEvent);
            }
        });

        // Remember the last touch-down so a click can be mapped to a page.
        scrollView.contentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The event is copied because the framework may reuse the original. Returning
                    // false lets the click listener still fire.
                    lastEvent = MotionEvent.obtain(event);
                }
                return false;
            }
        });
    }

    private int pageNumberFromQueueId(String queueId) {
        // Reads the text before the first dash: "12-2" gives 12.
        int dash = queueId.indexOf('-');
        return Integer.parseInt(queueId.substring(0, dash));
    }

    private void preloadImageForPageNumber(int pageNumber) {
        // Out-of-range pages are ignored, and pages that are already cached are not queued again.
        if (pageNumber < 0 || pageNumber >= numberOfPages())
            return;

        String variant = String.format("%d", pageOrientation);

        if (!this.imageStore.hasImageForPageNumber(pageNumber, variant)) {
            String queueId = queueIdForPageNumber(pageNumber, variant);

            imagePreloadQueue.remove(queueId); // Remove queueId so we can add it at front of queue.
            imagePreloadQueue.add(0, queueId);

            // Starts loading at once if nothing is in flight; otherwise the id waits at the front
            // of the queue.
            preloadNextImage();
        }
    }

    private void preloadImagesAroundPageNumber(int pageNumber) {
        // Nothing is queued before a data source is assigned.
        if (imagePreloadQueue == null)
            return;

        // Pages are queued from the farthest to the nearest, and each one goes to the front, so
        // the centre page ends up first. With centre 5 of 30 pages, i from 29 to 11 only trims, i
        // from 10 to 1 queues 5+i and 5-i (negatives are ignored), and i = 0 queues page 5, giving
        // the order 5, 4, 6, 3, 7 and so on.
        imagePreloadQueue.clear();
        String variant = String.format("%d", pageOrientation);

        for (int i = numberOfPages() - 1; i >= 0; --i) {
            if (i <= 10) {
                preloadImageForPageNumber(pageNumber + i);

                if (i != 0)
                    preloadImageForPageNumber(pageNumber - i);
            }
            else if (this.limitMemoryUse) {
                // Past 10 pages, the thumbnails in both directions are evicted when memory use is
                // limited.
                this.imageStore.removeImageForPageNumber(pageNumber + i, variant);
                this.imageStore.removeImageForPageNumber(pageNumber - i, variant);
            }
        }
    }

    private String queueIdForPageNumber(int pageNumber, String variant) {
        // Page 12 with variant "2" gives "12-2"; pageNumberFromQueueId and variantFromQueueId
        // split it at the first dash.
        return String.format("%d-%s", pageNumber, variant);
    }

    private void redrawContent() {
        if (getVisibility() != View.VISIBLE)
            return;

        Size viewSize = new Size(getWidth(), getHeight());
        // The frame spans the visible width plus three page strides on each side. With page width
        // 100 and separation 20, extra is 360, so offset 600 gives x 240 and width view + 720,
        // which is then clamped to the content.
        float extra = (pageSize.width + pageSeparation) * 3;
        Rect frame = new Rect(scrollView.contentOffset().x - extra, 0, viewSize.width + (extra * 2), viewSize.height);
        float contentWidth = scrollView.contentSize().width;

        if (frame.origin.x < 0)
            frame.origin.x = 0;

        if ((frame.origin.x + frame.size.width) > contentWidth)
            frame.size.width = contentWidth - frame.origin.x;


        ViewUtils.setViewFrame(contentView, frame);


        contentView.invalidate();
    }

    private void redrawContentIfNeeded() {
        float contentViewMinX = contentView.getLeft();
        float contentViewMaxX = contentViewMinX + contentView.getWidth();
        // Redraws only when the content view no longer covers the visible area plus 1.5 strides on
        // each side. Because redrawContent covers 3 strides, small scrolls keep the current frame;
        // a stride of 120 gives a margin of 180 against 360.
        float extra = (pageSize.width + pageSeparation) * 1.5f;
        float minX = Math.max(0, scrollView.contentOffset().x - extra);
        float maxX = Math.min(minX + getWidth() + (extra * 2), scrollView.contentSize().width);

        if (contentViewMinX <= minX && contentViewMaxX >= maxX)
            return;

        redrawContent();
    }

    /**
     * Content width is n*w + (n-1)*s; 10 pages of 100 with separation 20 give 1180. Fractional
     * page 5 maps to offset 5 * 120 = 600. Padding is added on both sides, and the height is the page
     * height plus one separation above and below.
     */
    private void repositionContent() {
        float x;
        float contentWidth;

        if (numberOfPages == 0) {
            // Start with scroll position at 0.
            x = 0;

            // Zero content width for empty document.
            contentWidth = 0;
        }
        else {
            // Calculate content width for any non-empty document.
            contentWidth = (pageSize.width * numberOfPages) + (pageSeparation * (numberOfPages - 1));

            // Calculate scroll position based on the page stride.
            x = fractionalPageNumber * (pageSize.width + pageSeparation);
        }

        float horizontalPadding = horizontalPadding();
        // The height is the page height plus one separation above and one below, for example 150 +
        // 2 * 20 = 190.
        Size contentSize = new Size(contentWidth + (horizontalPadding * 2), pageSize.height + (pageSeparation * 2));
        // Requires the parent to use FrameLayout.LayoutParams; any other type makes this cast
        // throw.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();


        // The height is written only when it is positive and has changed, so an unchanged size
        // does not ask for another layout.
        if (contentSize.height > 0 && lp.height != contentSize.height) {
            lp.height = (int) contentSize.height;
            setLayoutParams(lp);

            requestLayout();
        }

        scrollView.setContentSize(contentSize);
        // With the padding, offset f * stride puts the centre of page f at the middle of the view:
        // its centre lies at padding + f * stride + w/2, which equals width/2 + f * stride.
        scrollView.setContentOffset(new Point(x, 0), false);
    }

    private PagedDocThumbnailControl scrollView() {
        return this.scrollView;
    }

    private void selectPage(MotionEvent event) {
        Point point = new Point(event.getX(), event.getY());
        float horizontalPadding = horizontalPadding();
        // Adding half a separation gives each page a hit zone from half a gap before it to half a
        // gap after it. With padding 150, page width 100 and separation 20, x = 275 gives (275 -
        // 150 + 10) / 120 = 1.125, which is page 1.
        int pageNum = (int) Math.floor((point.x - horizontalPadding + (pageSeparation / 2)) / (pageSize.width + pageSeparation));

        if (pageNum >= 0 && pageNum < numberOfPages) {
            // Only the page number changes here; nothing scrolls or preloads. Control event 2 is
            // then sent to registered targets.
            setPageNumberObservably(pageNum);

            sendActionsForControlEvents(2);
        }
    }

    private void setContentView(PagedDocThumbnailContentView contentView) {
        this.contentView = contentView;
    }

    /**
     * Notifies observers without scrolling or preloading, for values that come from the scroll
     * position itself.
     */
    private void setFractionalPageNumberObservably(float fractionalPageNumber) {
        willChangeValueForKey("fractionalPageNumber");

        this.fractionalPageNumber = fractionalPageNumber;

        didChangeValueForKey("fractionalPageNumber");
    }

    private void setPageNumberObservably(int pageNumber) {
        willChangeValueForKey("pageNumber");

        this.pageNumber = pageNumber;

        didChangeValueForKey("pageNumber");
    }

    private void setScrollView(PagedDocThumbnailControl scrollView) {
        this.scrollView = scrollView;
    }

    private void syncFractionalPageNumber() {
        // Inverse of repositionContent, e.g. 600 / 120 = 5. It is skipped when the width is
        // 0, to avoid dividing by zero.
        float contentWidth = (pageSize.width * numberOfPages) + (pageSeparation * (numberOfPages - 1));
        float x = scrollView.contentOffset().x;

        if (contentWidth != 0) {
            // The offset is divided by the page stride, but the zero check applies to the content
            // width, not to the stride.
            setFractionalPageNumberObservably(x / (pageSize.width + pageSeparation));
        }
    }

    private String variantFromQueueId(String queueId) {
        // Returns the text after the first dash: "12-2" gives "2".
        int dash = queueId.indexOf('-');
        return queueId.substring(dash + 1);
    }

}

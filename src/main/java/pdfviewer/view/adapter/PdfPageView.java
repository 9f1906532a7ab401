/*
 * Shows the pages of one swiper position and keeps them in step with zooming and panning. bind
 * takes the slot holders and puts a placeholder view in each slot. resetAndInvalidate lays the
 * pages out in content coordinates and gives their bounding size to the attacher. Each matrix
 * change then goes through updateDrawMatrix to updateVisibleAreas, which tells every holder what
 * part of its page is on screen and reports changes to the listener. onDraw paints the pages
 * through the same matrix and, after the pass, shows or hides each placeholder by whether its page
 * drew.
 */
package pdfviewer.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pdfviewer.view.PdfViewerSettings;

/**
 * The page view of one swiper position: one page, or the two slots of a spread (either may be
 * empty). A page is drawn centred in its slot, a spread's pages meet in the middle. Until a page
 * draws, its slot shows the placeholder.
 */
public class PdfPageView extends BasePdfPageView {
    /**
     * Holders per slot, left to right; slotViews, pageRects and slotDrawn run parallel to it by
     * index.
     */
    private final List<PdfPageDataHolder> slots = new ArrayList<>();
    private final List<View> slotViews = new ArrayList<>();
    /**
     * Each page's rect in content coordinates, or null where the slot is empty or its page size is
     * not known yet.
     */
    private final List<RectF> pageRects = new ArrayList<>();
    /**
     * Whether the slot's page drew something in the last draw pass; it starts false, so
     * placeholders show at first.
     */
    private final List<Boolean> slotDrawn = new ArrayList<>();
    /**
     * Set only while onDraw draws a slot, so that drawNormalizedPageGrid can find that page's
     * rect.
     */
    private PdfPageDataHolder holderBeingDrawn;
    private RectF rectBeingDrawn;

    public PdfPageView(Context context, PdfPageListener listener, PdfViewerSettings pdfViewerSettings) {
        super(context, listener, pdfViewerSettings);
        // Needed for onDraw to run, as a view group skips it by default.
        setWillNotDraw(false);
        setSettings(pdfViewerSettings);
        // Every zoom or pan recomputes each page's visible part.
        attacher.setOnMatrixChangeListener(displayMatrix -> updateDrawMatrix(displayMatrix, null));
    }

    /**
     * @param pageSlots the pages left to right, null for an empty slot
     */
    public void bind(List<PdfPageDataHolder> pageSlots) {
        // Detaches the previous holders, but only those still pointing at this view's listener, so
        // a holder already bound to another view keeps that listener.
        for (PdfPageDataHolder holder : slots) {
            if (holder != null && holder.getListener() == pdfPageDataHolderListener) {
                holder.setListener(null);
            }
        }
        slots.clear();
        slots.addAll(pageSlots);
        removeAllViews();
        slotViews.clear();
        slotDrawn.clear();
        for (PdfPageDataHolder holder : slots) {
            // Empty slots get an empty view that stays; page slots get the logo placeholder, shown
            // until the page draws.
            slotViews.add(holder == null ? addEmptyView() : addLogo());
            slotDrawn.add(false);
            if (holder != null) {
                holder.setListener(pdfPageDataHolderListener);
            }
        }
        // A newly bound position always opens fully zoomed out.
        attacher.setScale(attacher.getMinimumScale());
        resetAndInvalidate();
    }

    public void setSettings(PdfViewerSettings pdfViewerSettings) {
        this.pdfViewerSettings = pdfViewerSettings;
        setSettings(pdfViewerSettings.maxZoom, pdfViewerSettings.midZoom, pdfViewerSettings.minZoom, pdfViewerSettings.doubleTapEnabled);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetAndInvalidate();
    }

    @Override
    protected void resetAndInvalidate() {
        // Layout comes first, since the content size is derived from the page rects.
        layoutPages();
        SizeF contentSize = getBitmapSize();
        attacher.setContentSize(contentSize.getWidth(), contentSize.getHeight());
        attacher.update();
        invalidate();
    }

    private void layoutPages() {
        pageRects.clear();
        // Each slot gets an equal share of the width; with no slots the loop does not run.
        float slotWidth = slots.isEmpty() ? 0 : getWidth() / (float) slots.size();
        for (int i = 0; i < slots.size(); i++) {
            PdfPageDataHolder holder = slots.get(i);
            // A page whose size is not known yet gets no rect until a later layout.
            if (holder == null || !holder.hasPageSize()) {
                pageRects.add(null);
                continue;
            }
            SizeF size = holder.getPageDrawSize();
            float left;
            // A single page is centred; in a spread the first page ends at the middle and the next
            // starts there. Example: width 1000 and two slots give slotWidth 500, so a 400-wide
            // first page spans 100 to 500 and the second page starts at 500.
            if (slots.size() == 1) {
                left = (getWidth() - size.getWidth()) / 2f;
            } else if (i == 0) {
                left = slotWidth - size.getWidth();
            } else {
                left = slotWidth;
            }
            // Pages are centred vertically, but a page taller than the view starts at 0 and
            // extends below it: with height 800, a 600-high page gets top 100 and a 1000-high page
            // gets top 0.
            float top = Math.max(0, (getHeight() - size.getHeight()) / 2f);
            pageRects.add(new RectF(left, top, left + size.getWidth(), top + size.getHeight()));
        }
    }

    @Override
    public void updateDrawMatrix(Matrix matrix, RectF pdfPageDataHolderViewRange) {
        super.updateDrawMatrix(matrix, pdfPageDataHolderViewRange);
        updateVisibleAreas();
    }

    /**
     * Tells each page which part of it is in view, then the listener: of the pages whose cells to
     * render changed, and of those whose part in view changed.
     */
    private void updateVisibleAreas() {
        // Before the view has a size there is no screen area to intersect with.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Maps screen coordinates back to content coordinates, for the in-view rect.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        List<PdfPageDataHolder> shown = new ArrayList<>();
        List<PdfPageDataHolder> renderRangeChanged = new ArrayList<>();
        for (int i = 0; i < slots.size() && i < pageRects.size(); i++) {
            PdfPageDataHolder holder = slots.get(i);
            RectF pageRect = pageRects.get(i);
            if (pageRect == null) {
                continue;
            }
            RectF onScreen = new RectF(pageRect);
            matrix.mapRect(onScreen);
            RectF visible = new RectF(onScreen);
            RectF relative = new RectF();
            RectF inView = new RectF();
            // relative is the visible fraction of the page, each side from 0 to 1. A page drawn
            // from x 100 to 500 in a 300-wide view gives left 0 and right 0.5. A page fully off
            // screen leaves both rects empty.
            if (visible.intersect(0, 0, getWidth(), getHeight())) {
                relative.set((visible.left - onScreen.left) / onScreen.width(), (visible.top - onScreen.top) / onScreen.height(),
                        (visible.right - onScreen.left) / onScreen.width(), (visible.bottom - onScreen.top) / onScreen.height());
                inverse.mapRect(inView, visible);
            }
            // Computed before updateVisibleArea, so it compares with the area from the previous
            // call.
            boolean areaChanged = !relative.equals(holder.getVisiblePart().pageRelativeArea);
            if (holder.updateVisibleArea(relative, inView, attacher.getScale(), pdfViewerSettings.cellSize)) {
                renderRangeChanged.add(holder);
            }
            if (areaChanged) {
                shown.add(holder);
            }
        }
        // Holders are updated even without a listener; only the notifications are skipped.
        if (listener == null) {
            return;
        }
        if (!renderRangeChanged.isEmpty()) {
            listener.onRenderRangeChanged(renderRangeChanged.toArray(new PdfPageDataHolder[0]));
        }
        if (!shown.isEmpty()) {
            listener.onAreaInViewChanged(shown.toArray(new PdfPageDataHolder[0]));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Page rects are in content coordinates, so drawing goes through the display matrix.
        canvas.concat(matrix);
        boolean placeholdersChanged = false;
        for (int i = 0; i < slots.size() && i < pageRects.size(); i++) {
            holderBeingDrawn = slots.get(i);
            rectBeingDrawn = pageRects.get(i);
            // A slot without a rect counts as not drawn, so its placeholder stays visible.
            boolean drawn = rectBeingDrawn != null && drawPage(canvas, rectBeingDrawn.left, rectBeingDrawn.top, holderBeingDrawn);
            if (drawn != slotDrawn.get(i)) {
                slotDrawn.set(i, drawn);
                placeholdersChanged = true;
            }
        }
        // rectBeingDrawn keeps its value, but drawNormalizedPageGrid needs both fields set, so
        // clearing the holder is enough.
        holderBeingDrawn = null;
        canvas.restore();
        if (placeholdersChanged) {
            // Not during the draw pass: the placeholders show again or hide right after it.
            post(this::updatePlaceholders);
        }
    }

    private void updatePlaceholders() {
        // Empty slots are skipped, so their empty view stays as it is.
        for (int i = 0; i < slots.size() && i < slotViews.size(); i++) {
            if (slots.get(i) != null) {
                setViewVisibility(slotViews.get(i), !slotDrawn.get(i));
            }
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // x and y are compared with the page rects, so they are in the same content coordinates.
        // The point passed on is page-relative: a rect from 100 to 500 tapped at x 300 gives 0.5.
        // The first page that contains the point wins, and taps beside or between pages are
        // ignored.
        for (int i = 0; i < slots.size() && i < pageRects.size(); i++) {
            RectF pageRect = pageRects.get(i);
            if (pageRect != null && pageRect.contains(x, y) && listener != null) {
                listener.onPdfPageTapped(slots.get(i).getPdfPageIndex(),
                        new PointF((x - pageRect.left) / pageRect.width(), (y - pageRect.top) / pageRect.height()));
                return;
            }
        }
    }

    /**
     * The size of what is shown at zoom 1: the view's width, and its height or the tallest page.
     */
    @Override
    public SizeF getBitmapSize() {
        // Starts from the view's height: with a view height of 800 and a page bottom at 1000, the
        // result is 1000.
        float height = getHeight();
        for (RectF pageRect : pageRects) {
            if (pageRect != null) {
                height = Math.max(height, pageRect.bottom);
            }
        }
        return new SizeF(getWidth(), height);
    }

    /**
     * A spread whose two pages are drawn at different sizes.
     */
    @Override
    protected boolean isFunky() {
        RectF first = null;
        // Each page is compared with the previous non-null one, with a one-pixel tolerance; zero
        // or one page is never funky.
        for (RectF pageRect : pageRects) {
            if (pageRect == null) {
                continue;
            }
            if (first != null && (Math.abs(first.width() - pageRect.width()) > 1 || Math.abs(first.height() - pageRect.height()) > 1)) {
                return true;
            }
            first = pageRect;
        }
        return false;
    }

    @Override
    protected void drawNormalizedPageGrid(Canvas canvas) {
        // Acts only inside onDraw's loop, on the page being drawn.
        if (holderBeingDrawn != null && rectBeingDrawn != null) {
            drawNormalizedGrid(rectBeingDrawn.left, rectBeingDrawn.top, rectBeingDrawn.width(), rectBeingDrawn.height(), canvas);
        }
    }
}

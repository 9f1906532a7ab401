package pdfviewer.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.SizeF;

import java.util.Arrays;

import pdfviewer.bitmaps.ManagedBitmap;

/**
 * A drawable page part, one cell of a page grid
 */
public class PagePart extends DrawableElement {
    /** Page index in the underlying document */
    public final int page;
    /** Bitmap to be drawn by parent container */
    public final ManagedBitmap renderedBitmap;
    /** Bounds relative to whole page size. Values in [0;1] */
    public final RectF pageRelativeBounds;
    /** Whether the parent size is a thumbnail */
    public final boolean thumbnail;

    /** Grid size */
    public final int gridSize;
    /** Index of the cell in grid */
    public final int rowIndex, colIndex;

    public PagePart(int page, ManagedBitmap renderedBitmap, RectF pageRelativeBounds, boolean thumbnail, int gridSize, int rowIndex, int colIndex) {
        this.page = page;
        this.renderedBitmap = renderedBitmap;
        this.pageRelativeBounds = pageRelativeBounds;
        this.thumbnail = thumbnail;
        this.gridSize = gridSize;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    @Override
    public boolean equals(Object o) {
        // Also returns false for null.
        if (!(o instanceof PagePart)) {
            return false;
        }
        PagePart that = (PagePart) o;
        // Equality uses only the page and the bounds, within 0.0001 per edge. The thumbnail flag,
        // the grid position and the bitmap are ignored.
        return this.page == that.page && Math.abs(that.pageRelativeBounds.left - this.pageRelativeBounds.left) < 0.0001 && Math.abs(that.pageRelativeBounds.right - this.pageRelativeBounds.right) < 0.0001 && Math.abs(that.pageRelativeBounds.top - this.pageRelativeBounds.top) < 0.0001 && Math.abs(that.pageRelativeBounds.bottom - this.pageRelativeBounds.bottom) < 0.0001;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{page});
    }

    /**
     * Compares cell sizes only, not positions. Two equal-sized cells anywhere are at distance 0.
     * Comparing 0.5x0.5 with 0.25x0.25 gives sqrt(0.0625 + 0.0625), about 0.354.
     */
    public double distanceTo(PagePart that) {
        float width1 = this.pageRelativeBounds.right - this.pageRelativeBounds.left;
        float height1 = this.pageRelativeBounds.bottom - this.pageRelativeBounds.top;

        float width2 = that.pageRelativeBounds.right - that.pageRelativeBounds.left;
        float height2 = that.pageRelativeBounds.bottom - that.pageRelativeBounds.top;

        return Math.sqrt(Math.pow(width2 - width1, 2) + Math.pow(height2 - height1, 2));
    }

    @Override
    public String toString() {
        return "PagePart{" + "page=" + page + ", thumbnail=" + thumbnail + ", pageRelativeBounds=" + pageRelativeBounds + '}';
    }

    public void recycle() {
        // The part keeps its reference afterwards. A later draw returns early if the bitmap
        // reports recycled.
        renderedBitmap.recycle();
    }

    @Override
    public Bitmap getBitmap() {
        return renderedBitmap.getBitmap();
    }

    /**
     * @param otherPageRelativeRect A rect expressed in page-relative dimensions (0 <= l,t,r,b <= 1)
     * @return True if this part's bounds intersect the given rect
     */
    public boolean intersects(RectF otherPageRelativeRect) {
        // RectF.intersects uses strict comparisons, so rects that only share an edge do not
        // intersect.
        return pageRelativeBounds.intersects(otherPageRelativeRect.left, otherPageRelativeRect.top, otherPageRelativeRect.right, otherPageRelativeRect.bottom);
    }

    /**
     * Draw to viewed page (or whatever other canvas) in the correct position
     */
    public void drawToCanvas(Canvas canvas, float pageDrawPositionLeft, float pageDrawPositionTop, SizeF pageDrawSize) {
        if (pageDrawSize == null) {
            return;
        }

        // Maps relative bounds onto the drawn page. With left 0.5, page width 800 and page left
        // 20, the part is drawn at x 420 with width 400.
        super.draw(canvas,
                pageDrawPositionLeft + pageRelativeBounds.left * pageDrawSize.getWidth(),
                pageDrawPositionTop + pageRelativeBounds.top * pageDrawSize.getHeight(),
                pageRelativeBounds.width() * pageDrawSize.getWidth(),
                pageRelativeBounds.height() * pageDrawSize.getHeight()
        );
    }
}

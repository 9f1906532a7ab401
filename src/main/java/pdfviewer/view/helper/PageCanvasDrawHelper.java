/*
 * Paints one page onto a canvas at a given position from its cached images, layered from coarse to
 * sharp. It also tells the caller whether anything showed and whether the current grid is
 * complete. drawPageToCanvas does the drawing; the other two methods draw debug overlays of a
 * visible area and of enrichment positions.
 */
package pdfviewer.view.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SizeF;

import java.util.List;

import pdfviewer.listener.Callbacks;
import pdfviewer.model.Enrichment;
import pdfviewer.model.PageCanvasDrawResult;
import pdfviewer.model.PagePart;
import pdfviewer.model.RenderRange;
import pdfviewer.view.adapter.PdfPageDataHolder;

public final class PageCanvasDrawHelper {
    /**
     * Filters bitmaps as they are scaled to the page size.
     */
    private static final Paint BITMAP_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    private PageCanvasDrawHelper() {
    }

    /**
     * Draws the page at (left, top): its thumbnail, then the cells of the previous zoom grid, then
     * those of the current one, then its enrichments.
     */
    public static PageCanvasDrawResult drawPageToCanvas(Canvas canvas, PdfPageDataHolder pageDataHolder, Bitmap thumbnail,
                                                        List<PagePart> pageParts, float left, float top, Callbacks callbacks) {
        SizeF size = pageDataHolder.getPageDrawSize();
        // Without a draw size the page cannot be placed, so nothing is drawn and nothing counts as
        // complete.
        if (size == null) {
            return new PageCanvasDrawResult(false, false);
        }
        boolean somethingWasDrawn = false;
        if (thumbnail != null && !thumbnail.isRecycled()) {
            // The thumbnail, whatever its pixel size, is stretched over the whole page rect.
            canvas.drawBitmap(thumbnail, null, new RectF(left, top, left + size.getWidth(), top + size.getHeight()), BITMAP_PAINT);
            somethingWasDrawn = true;
        }
        RenderRange renderRange = pageDataHolder.getRenderRange();
        int previousGrid = pageDataHolder.getPreviousTotalNbCellsInGrid();
        for (PagePart part : pageParts) {
            // Cells of the previous grid fill in while the current grid renders. When both grids
            // are the same they are skipped here, as the next loop draws them.
            if (part.gridSize == previousGrid && part.gridSize != renderRange.getGridSize()) {
                part.drawToCanvas(canvas, left, top, size);
                somethingWasDrawn = true;
            }
        }
        int nbCellsDrawn = 0;
        for (PagePart part : pageParts) {
            // Drawn last, so the sharp cells cover the coarser layers; only cells in the current
            // visible range are counted.
            if (renderRange.hasPagePartInVisibleCells(part)) {
                part.drawToCanvas(canvas, left, top, size);
                somethingWasDrawn = true;
                nbCellsDrawn++;
            }
        }
        // Enrichments are drawn only over a page that shows something.
        if (somethingWasDrawn) {
            for (Enrichment enrichment : pageDataHolder.getEnrichments()) {
                enrichment.setCallbacks(callbacks);
                enrichment.drawToCanvas(canvas, left, top, size);
            }
        }
        // A grid size of 0 means no cells are wanted, so the page counts as complete. Otherwise it
        // is complete once as many cells were drawn as the range asks for.
        boolean allCellsDrawn = renderRange.getGridSize() == 0 || nbCellsDrawn >= renderRange.getTotalNbCellsToRender();
        return new PageCanvasDrawResult(somethingWasDrawn, allCellsDrawn);
    }

    public static void drawVisibleAreaDebugOutlines(Canvas canvas, int pdfPageIndex, RectF visibleArea) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLUE);
        canvas.drawRect(visibleArea, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(30);
        canvas.drawText("page " + pdfPageIndex, visibleArea.left + 10, visibleArea.top + 40, paint);
    }

    public static void drawEnrichmentDebugPositionDots(Canvas canvas, PdfPageDataHolder pageDataHolder, float left, float top) {
        SizeF size = pageDataHolder.getPageDrawSize();
        if (size == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        for (Enrichment enrichment : pageDataHolder.getEnrichments()) {
            // A dot of radius 6 at each enrichment's drawing position.
            canvas.drawCircle(enrichment.getPageDrawPositionX(left, size), enrichment.getPageDrawPositionY(top, size), 6, paint);
        }
    }
}

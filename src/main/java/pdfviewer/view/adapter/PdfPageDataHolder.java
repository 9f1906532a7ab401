package pdfviewer.view.adapter;

import android.graphics.RectF;
import android.util.SizeF;

import java.util.List;

import pdfviewer.listener.VisibleAreaChangedEvent;
import pdfviewer.model.Enrichment;
import pdfviewer.model.RenderRange;
import pdfviewer.source.DocumentSource;

/**
 * The view state of one publication page: the size it is drawn at, the part of it in view, the
 * zoom, and the grid cells to render for that.
 */
public class PdfPageDataHolder {
    /**
     * Told when the page's draw size changes.
     */
    public interface PdfPageDataHolderListener {
        void onPageDataChanged();
    }

    private final int pdfPageIndex;
    private final DocumentSource documentSource;
    private final RenderRange renderRange;
    /** Size of the page drawn at zoom 1, in view pixels; null while the page size is unknown */
    private SizeF pageDrawSize;
    private float scale = 1f;
    private final RectF visiblePageRelativeArea = new RectF();
    private final RectF visibleArea = new RectF();
    private PdfPageDataHolderListener listener;

    public PdfPageDataHolder(int pdfPageIndex, DocumentSource documentSource) {
        this.pdfPageIndex = pdfPageIndex;
        this.documentSource = documentSource;
        this.renderRange = new RenderRange(pdfPageIndex);
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    public void setListener(PdfPageDataHolderListener listener) {
        this.listener = listener;
    }

    public PdfPageDataHolderListener getListener() {
        return listener;
    }

    /**
     * Fits the page into the available space, or to its width only when fitWidth is set. A
     * missing page size or an empty space leaves the size unknown.
     */
    public void setPageSize(SizeF pdfPageSize, float availableWidth, int availableHeight, boolean fitWidth) {
        if (pdfPageSize == null || pdfPageSize.getWidth() <= 0 || pdfPageSize.getHeight() <= 0
                || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        float widthRatio = availableWidth / pdfPageSize.getWidth();
        float ratio = fitWidth ? widthRatio : Math.min(widthRatio, availableHeight / pdfPageSize.getHeight());
        SizeF newSize = new SizeF(pdfPageSize.getWidth() * ratio, pdfPageSize.getHeight() * ratio);
        if (!newSize.equals(pageDrawSize)) {
            pageDrawSize = newSize;
            if (listener != null) {
                listener.onPageDataChanged();
            }
        }
    }

    public boolean hasPageSize() {
        return pageDrawSize != null;
    }

    public SizeF getPageDrawSize() {
        return pageDrawSize;
    }

    public float getScale() {
        return scale;
    }

    /**
     * @param pageRelativeArea the part of the page in view, relative to the page size
     * @param areaInView       the same part, in the page view's unzoomed coordinates
     * @param scale            the zoom
     * @param cellSize         the largest cell side in pixels
     * @return whether the cells to render changed; unzoomed, the grid is empty
     */
    public boolean updateVisibleArea(RectF pageRelativeArea, RectF areaInView, float scale, int cellSize) {
        visiblePageRelativeArea.set(pageRelativeArea);
        visibleArea.set(areaInView);
        this.scale = scale;
        if (pageDrawSize == null || pageRelativeArea.isEmpty()) {
            return false;
        }
        // Unzoomed, the thumbnail has the page's full resolution: no cells.
        if (scale <= 1f) {
            return renderRange.update(0, 0, 0, 0, 0, 0);
        }
        int nbCols = Math.max(1, (int) Math.ceil(pageDrawSize.getWidth() * scale / cellSize));
        int nbRows = Math.max(1, (int) Math.ceil(pageDrawSize.getHeight() * scale / cellSize));
        return renderRange.update(nbCols, nbRows,
                cellIndex(pageRelativeArea.left, nbCols, false), cellIndex(pageRelativeArea.top, nbRows, false),
                cellIndex(pageRelativeArea.right, nbCols, true), cellIndex(pageRelativeArea.bottom, nbRows, true));
    }

    private static int cellIndex(float relative, int nbCells, boolean end) {
        int index = end ? (int) Math.ceil(relative * nbCells) - 1 : (int) Math.floor(relative * nbCells);
        return Math.max(0, Math.min(nbCells - 1, index));
    }

    public RenderRange getRenderRange() {
        return renderRange;
    }

    public int getTotalNbCellsInGrid() {
        return renderRange.getGridSize();
    }

    public int getPreviousTotalNbCellsInGrid() {
        return renderRange.getPreviousGridSize();
    }

    /**
     * @return the part of the page in view, in the page view's unzoomed coordinates
     */
    public RectF getVisibleArea() {
        return new RectF(visibleArea);
    }

    public VisibleAreaChangedEvent.VisiblePart getVisiblePart() {
        return new VisibleAreaChangedEvent.VisiblePart(pdfPageIndex, new RectF(visiblePageRelativeArea));
    }

    public List<Enrichment> getEnrichments() {
        return documentSource.getPageEnrichments(pdfPageIndex);
    }
}

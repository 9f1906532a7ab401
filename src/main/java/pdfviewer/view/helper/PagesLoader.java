/*
 * Keeps the per-page image caches of a document and fills them. loadPages works out which
 * thumbnails and zoom-grid cells are missing and queues their rendering on the RenderingExecutor,
 * each task with a growing sequence number. Rendered parts come back through onBitmapRendered,
 * which stores them and reports the new cache size and the part to the listener. The viewer reads
 * the parts back with getThumbnail and getPageParts. The caches are guarded by this object's lock,
 * and the clip methods recycle the bitmaps they drop.
 */
package pdfviewer.view.helper;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pdfviewer.bitmaps.BitmapManager;
import pdfviewer.bitmaps.InvalidSizeManagedBitmapException;
import pdfviewer.exception.PageRenderingException;
import pdfviewer.model.PagePart;
import pdfviewer.model.RenderRange;
import pdfviewer.source.DocumentSource;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Loads the pages of one document: a thumbnail of each page of interest (the whole page at its
 * zoom-1 size) and, for pages in view, the cells of their current zoom grid. Rendering runs on a
 * {@link RenderingExecutor}; results are kept in caches the viewer draws from.
 */
public class PagesLoader implements RenderingExecutor.RenderingExecutorListener {

    public interface PagesLoaderListener {
        void onPagePartLoaded(PagePart pagePart);

        void onPagePartLoadError(int page, Throwable error);

        void onNewPageSourceAvailable(int pdfPageIndex, boolean newCellAdded);

        void onThumbnailCacheSizeChanged(int newSize);

        void onPdfCellCacheSizeChanged(int newSize);

        void onOutOfMemoryError(int thumbCacheSize, int pdfCellCacheSize);

        void onRequestToSetPageSizeFor(PdfPageDataHolder pageDataHolder);
    }

    private final DocumentSource documentSource;
    private final int maxRenderPixels;
    private final PagesLoaderListener listener;
    private final BitmapManager bitmapManager = new BitmapManager(Bitmap.Config.ARGB_8888);
    private final PdfFile pdfFile;
    private final RenderingExecutor renderingExecutor;
    /**
     * One thumbnail per page index: a rendered thumbnail or, until one arrives, the page's preview
     * image.
     */
    private final SparseArray<PagePart> thumbnails = new SparseArray<>();
    /**
     * Rendered cells per page index, of any grid; clipPageZoomCache trims them to two grids.
     */
    private final SparseArray<List<PagePart>> pdfCells = new SparseArray<>();
    /**
     * Pages whose size could not be read, so that the error reaches the listener only the first
     * time.
     */
    private final Set<Integer> pagesWithUnreadableSize = new HashSet<>();
    /**
     * Each queued task takes the next number, so later requests carry larger numbers.
     */
    private long taskCounter = 1;

    public PagesLoader(DocumentSource documentSource, PdfViewerSettings settings, int maxRenderPixels, PagesLoaderListener listener) {
        this.documentSource = documentSource;
        this.maxRenderPixels = maxRenderPixels;
        this.listener = listener;
        this.pdfFile = new PdfFile(documentSource, bitmapManager);
        this.renderingExecutor = new RenderingExecutor(pdfFile, settings, this);
        // Pages whose source becomes available later are reported with no new cell.
        documentSource.setPageSourceListener(pageIndex -> listener.onNewPageSourceAvailable(pageIndex, false));
    }

    public int getPageCount() {
        return documentSource.getPageCount();
    }

    /**
     * @return the page size in PDF points, or null while its file is missing or unreadable
     */
    public SizeF getPageSize(int pageIndex) {
        // A missing file is not reported as an error; the method returns null.
        if (!pdfFile.isPageAvailable(pageIndex)) {
            return null;
        }
        try {
            return pdfFile.getPageSize(pageIndex);
        } catch (IOException | RuntimeException e) {
            // Reported once per page, not on every load request.
            if (pagesWithUnreadableSize.add(pageIndex)) {
                listener.onPagePartLoadError(pageIndex, e);
            }
            return null;
        }
    }

    /**
     * Requests the thumbnails of all pages of interest, the visible ones first, then the cells of
     * the visible pages and of the given neighbours (none when null).
     */
    public void loadPages(List<PdfPageDataHolder> holdersOfInterest, List<PdfPageDataHolder> visibleHolders,
                          List<PdfPageDataHolder> neighboursToRenderCellsFor) {
        // Visible pages are asked for first, so their thumbnails are queued ahead of the other
        // pages of interest.
        for (PdfPageDataHolder holder : visibleHolders) {
            loadThumbnail(holder);
        }
        for (PdfPageDataHolder holder : holdersOfInterest) {
            loadThumbnail(holder);
        }
        for (PdfPageDataHolder holder : visibleHolders) {
            loadPdfCells(holder);
        }
        if (neighboursToRenderCellsFor != null) {
            for (PdfPageDataHolder holder : neighboursToRenderCellsFor) {
                loadPdfCells(holder);
            }
        }
    }

    /**
     * Returns whether the holder has a page size to render at, after the listener is asked to set
     * it.
     */
    private boolean prepare(PdfPageDataHolder holder) {
        if (holder == null || !pdfFile.isPageAvailable(holder.getPdfPageIndex())) {
            return false;
        }
        // Asked every time, so the draw size follows the viewer's size.
        listener.onRequestToSetPageSizeFor(holder);
        return holder.hasPageSize();
    }

    private void loadThumbnail(PdfPageDataHolder holder) {
        if (!prepare(holder)) {
            return;
        }
        int pageIndex = holder.getPdfPageIndex();
        SizeF size = holder.getPageDrawSize();
        // Caps the thumbnail at maxRenderPixels, keeps the aspect ratio and never scales up.
        // Example: a 2000 x 1000 draw size with a cap of 1,000,000 gives sqrt(0.5) ≈ 0.707 and a
        // 1414 x 707 bitmap.
        float downscale = (float) Math.min(1, Math.sqrt(maxRenderPixels / (size.getWidth() * size.getHeight())));
        int width = Math.round(size.getWidth() * downscale);
        int height = Math.round(size.getHeight() * downscale);
        synchronized (this) {
            // With no thumbnail yet, the preview image, if any, shows meanwhile and rendering is
            // still queued. A cached thumbnail of another pixel size, as after the draw size
            // changed, is rendered again; one of the same size is kept.
            PagePart thumbnail = thumbnails.get(pageIndex);
            if (thumbnail == null) {
                loadPreviewImage(pageIndex);
            } else if (thumbnail.getBitmap().getWidth() == width && thumbnail.getBitmap().getHeight() == height) {
                return;
            }
        }
        renderingExecutor.addThumbnailRenderingTask(pageIndex, width, height, taskCounter++);
    }

    /**
     * Shows the page's preview image, when there is one, until its PDF thumbnail is rendered.
     */
    private void loadPreviewImage(int pageIndex) {
        File previewImage = documentSource.getPreviewImageFile(pageIndex);
        if (previewImage == null || !previewImage.isFile()) {
            return;
        }
        try {
            // The preview covers the whole page (bounds 0 to 1) and is marked as a thumbnail of
            // grid 1, cell 0,0.
            thumbnails.put(pageIndex, new PagePart(pageIndex, bitmapManager.getFreeBitmapForFile(previewImage.getPath()),
                    new RectF(0, 0, 1, 1), true, 1, 0, 0));
        } catch (InvalidSizeManagedBitmapException e) {
            listener.onPagePartLoadError(pageIndex, e);
        }
    }

    private void loadPdfCells(PdfPageDataHolder holder) {
        // A grid of 0 cells means the page needs no cells at this zoom.
        if (!prepare(holder) || holder.getTotalNbCellsInGrid() == 0) {
            return;
        }
        int pageIndex = holder.getPdfPageIndex();
        RenderRange renderRange = holder.getRenderRange();
        float cellWidth = renderRange.getNormalizedCellWidth();
        float cellHeight = renderRange.getNormalizedCellHeight();
        // A cell's pixel size is the page's draw size times the zoom times the cell's share of the
        // page: a 500-wide page at scale 4 with cells a quarter wide gives 500-pixel cells.
        float pixelWidth = holder.getPageDrawSize().getWidth() * holder.getScale() * cellWidth;
        float pixelHeight = holder.getPageDrawSize().getHeight() * holder.getScale() * cellHeight;
        for (int row = renderRange.getTopRenderRowIndex(); row <= renderRange.getBottomRenderRowIndex(); row++) {
            for (int col = renderRange.getLeftRenderColumnIndex(); col <= renderRange.getRightRenderColumnIndex(); col++) {
                // Only cells not yet cached are queued. A cell still being rendered is not cached
                // yet, so a repeat call can queue it again, and onBitmapRendered then drops the
                // second copy.
                if (!hasPdfCell(pageIndex, renderRange.getGridSize(), row, col)) {
                    // Bounds are page-relative: with quarter-size cells, row 2, column 1 spans
                    // 0.25 to 0.5 across and 0.5 to 0.75 down.
                    RectF bounds = new RectF(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
                    renderingExecutor.addPdfCellRenderingTask(pageIndex, pixelWidth, pixelHeight, bounds,
                            renderRange.getGridSize(), row, col, taskCounter++);
                }
            }
        }
    }

    /**
     * A cell is identified by its page, grid size, row and column.
     */
    private synchronized boolean hasPdfCell(int pageIndex, int gridSize, int row, int col) {
        List<PagePart> cells = pdfCells.get(pageIndex);
        if (cells != null) {
            for (PagePart cell : cells) {
                if (cell.gridSize == gridSize && cell.rowIndex == row && cell.colIndex == col) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized Bitmap getThumbnail(int pageIndex) {
        PagePart thumbnail = thumbnails.get(pageIndex);
        return thumbnail == null ? null : thumbnail.getBitmap();
    }

    public synchronized List<PagePart> getPageParts(int pageIndex) {
        List<PagePart> cells = pdfCells.get(pageIndex);
        // Returns a copy, so the caller can iterate while rendered cells are being added.
        return cells == null ? new ArrayList<>() : new ArrayList<>(cells);
    }

    @Override
    public void onBitmapRendered(PagePart pagePart) {
        int thumbnailCacheSize;
        int pdfCellCacheSize;
        synchronized (this) {
            if (pagePart.thumbnail) {
                // A newer thumbnail replaces the old one, which is recycled only once it is out of
                // the cache.
                PagePart previous = thumbnails.get(pagePart.page);
                thumbnails.put(pagePart.page, pagePart);
                if (previous != null) {
                    previous.recycle();
                }
            } else if (hasPdfCell(pagePart.page, pagePart.gridSize, pagePart.rowIndex, pagePart.colIndex)) {
                pagePart.recycle();
                return;
            } else {
                List<PagePart> cells = pdfCells.get(pagePart.page);
                if (cells == null) {
                    cells = new ArrayList<>();
                    pdfCells.put(pagePart.page, cells);
                }
                cells.add(pagePart);
            }
            // Sizes are read under the lock, and the listener is called after the lock is
            // released.
            thumbnailCacheSize = thumbnails.size();
            pdfCellCacheSize = countPdfCells();
        }
        if (pagePart.thumbnail) {
            listener.onThumbnailCacheSizeChanged(thumbnailCacheSize);
        } else {
            listener.onPdfCellCacheSizeChanged(pdfCellCacheSize);
        }
        listener.onPagePartLoaded(pagePart);
    }

    @Override
    public void onPageError(PageRenderingException ex) {
        // Reports the underlying cause when there is one.
        listener.onPagePartLoadError(ex.getPage(), ex.getCause() == null ? ex : ex.getCause());
    }

    @Override
    public void onOutOfMemory() {
        int thumbnailCacheSize;
        int pdfCellCacheSize;
        synchronized (this) {
            thumbnailCacheSize = thumbnails.size();
            pdfCellCacheSize = countPdfCells();
        }
        listener.onOutOfMemoryError(thumbnailCacheSize, pdfCellCacheSize);
    }

    private int countPdfCells() {
        int count = 0;
        for (int i = 0; i < pdfCells.size(); i++) {
            count += pdfCells.valueAt(i).size();
        }
        return count;
    }

    /**
     * Drops the cells of the pages outside [leftPageIndex, rightPageIndex] and closes their files.
     */
    public synchronized void clipPageCache(int leftPageIndex, int rightPageIndex) {
        // Goes backwards, since removeAt shifts the later entries.
        for (int i = pdfCells.size() - 1; i >= 0; i--) {
            int pageIndex = pdfCells.keyAt(i);
            if (pageIndex < leftPageIndex || pageIndex > rightPageIndex) {
                recycleAll(pdfCells.valueAt(i));
                pdfCells.removeAt(i);
            }
        }
        // The page files are closed with the same bounds.
        renderingExecutor.scheduleCloseUnusedPages(leftPageIndex, rightPageIndex);
    }

    public synchronized void clipThumbnailCache(int leftPageIndex, int rightPageIndex) {
        for (int i = thumbnails.size() - 1; i >= 0; i--) {
            int pageIndex = thumbnails.keyAt(i);
            if (pageIndex < leftPageIndex || pageIndex > rightPageIndex) {
                thumbnails.valueAt(i).recycle();
                thumbnails.removeAt(i);
            }
        }
    }

    /**
     * Keeps only the page's cells of the two given grids (given as total cell counts).
     */
    public synchronized void clipPageZoomCache(int pageIndex, int gridSizeToKeep, int otherGridSizeToKeep) {
        List<PagePart> cells = pdfCells.get(pageIndex);
        if (cells == null) {
            return;
        }
        Iterator<PagePart> iterator = cells.iterator();
        while (iterator.hasNext()) {
            PagePart cell = iterator.next();
            // Example: keeping the grids of 16 and 64 cells drops the cells of a 4-cell grid.
            if (cell.gridSize != gridSizeToKeep && cell.gridSize != otherGridSizeToKeep) {
                cell.recycle();
                iterator.remove();
            }
        }
    }

    public synchronized void clipCachesToOnlyKeepThumbsFor(int leftPageIndex, int rightPageIndex) {
        // All cells go; only the thumbnails inside the range stay.
        for (int i = 0; i < pdfCells.size(); i++) {
            recycleAll(pdfCells.valueAt(i));
        }
        pdfCells.clear();
        clipThumbnailCache(leftPageIndex, rightPageIndex);
    }

    public synchronized void flushCache() {
        renderingExecutor.clear(true);
        // MAX_VALUE to MIN_VALUE is an empty range, so every thumbnail is dropped too.
        clipCachesToOnlyKeepThumbsFor(Integer.MAX_VALUE, Integer.MIN_VALUE);
        bitmapManager.clearPool();
    }

    public void clearRenderingExecutor() {
        renderingExecutor.clear(false);
    }

    public void onTrimMemory(int level) {
        bitmapManager.handleTrimMemory(level);
    }

    public void updatePdfSettings(PdfViewerSettings settings) {
        renderingExecutor.updatePdfSettings(settings);
    }

    public void recycle() {
        // The executor is disposed before the caches and bitmaps it fills are released, and the
        // page files are closed last.
        documentSource.setPageSourceListener(null);
        renderingExecutor.dispose();
        flushCache();
        bitmapManager.disposeAllBitmaps();
        pdfFile.close();
    }

    private static void recycleAll(List<PagePart> parts) {
        for (PagePart part : parts) {
            part.recycle();
        }
    }
}

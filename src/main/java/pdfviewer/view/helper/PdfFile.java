/*
 * Renders the pages of a document whose pages each come as their own PDF file. open turns a page
 * index into a PdfRenderer, built from the document source's file on first use and kept
 * afterwards. getPageSize and renderPageBitmap then read the first PDF page of that renderer. Page
 * sizes are cached separately and stay after a file is closed. The methods that use renderers hold
 * this object's lock, as a PdfRenderer allows only one open page at a time.
 */
package pdfviewer.view.helper;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import pdfviewer.bitmaps.BitmapManager;
import pdfviewer.bitmaps.InvalidSizeManagedBitmapException;
import pdfviewer.bitmaps.ManagedBitmap;
import pdfviewer.exception.PageRenderingException;
import pdfviewer.source.DocumentSource;

/**
 * Opens the PDF file of each publication page (its first PDF page) with Android's PdfRenderer,
 * and renders it to bitmaps. Open files are kept until closePages leaves them out.
 */
public class PdfFile {
    private final DocumentSource documentSource;
    private final BitmapManager bitmapManager;
    /**
     * Open renderers by page index; each owns its file descriptor.
     */
    private final SparseArray<PdfRenderer> renderers = new SparseArray<>();
    /**
     * Sizes in PDF points, kept after the page's file is closed.
     */
    private final SparseArray<SizeF> pageSizes = new SparseArray<>();

    public PdfFile(DocumentSource documentSource, BitmapManager bitmapManager) {
        this.documentSource = documentSource;
        this.bitmapManager = bitmapManager;
    }

    public boolean isPageAvailable(int pageIndex) {
        // True once the source has a file for the page; the file is not opened here.
        return documentSource.getPdfFile(pageIndex) != null;
    }

    /**
     * @return the page size in PDF points
     */
    public synchronized SizeF getPageSize(int pageIndex) throws IOException {
        SizeF size = pageSizes.get(pageIndex);
        if (size == null) {
            // The page is closed again right away, as a renderer keeps at most one page open.
            try (PdfRenderer.Page page = open(pageIndex).openPage(0)) {
                size = new SizeF(page.getWidth(), page.getHeight());
            }
            pageSizes.put(pageIndex, size);
        }
        return size;
    }

    private PdfRenderer open(int pageIndex) throws IOException {
        PdfRenderer renderer = renderers.get(pageIndex);
        if (renderer == null) {
            File file = documentSource.getPdfFile(pageIndex);
            if (file == null) {
                throw new FileNotFoundException("No PDF file yet for page " + pageIndex);
            }
            // If PdfRenderer cannot read the file, the descriptor is closed here; once the
            // renderer is created, it owns the descriptor and closes it.
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                renderer = new PdfRenderer(descriptor);
            } catch (IOException | RuntimeException e) {
                descriptor.close();
                throw e;
            }
            renderers.put(pageIndex, renderer);
        }
        return renderer;
    }

    /**
     * Renders the page into a width x height bitmap, the whole page being drawn into bounds (in
     * bitmap pixels), so only the part of it that falls in the bitmap shows.
     */
    public synchronized ManagedBitmap renderPageBitmap(int width, int height, int pageIndex, Rect bounds) throws PageRenderingException {
        ManagedBitmap bitmap = null;
        try {
            PdfRenderer renderer = open(pageIndex);
            bitmap = bitmapManager.getFreeBitmap(width, height);
            // Gives a white background, so the page is not drawn over the bitmap's earlier content
            // or transparency.
            bitmap.getBitmap().eraseColor(Color.WHITE);
            try (PdfRenderer.Page page = renderer.openPage(0)) {
                Matrix transform = new Matrix();
                // Maps page points onto bounds. Example: a 600-point-wide page with bounds from
                // -600 to 1800 in a 600-pixel bitmap gives scale 4, and page x 150 to 300 lands on
                // pixels 0 to 600, which is the page's second quarter.
                transform.setScale(bounds.width() / (float) page.getWidth(), bounds.height() / (float) page.getHeight());
                transform.postTranslate(bounds.left, bounds.top);
                page.render(bitmap.getBitmap(), null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
            return bitmap;
        } catch (IOException | InvalidSizeManagedBitmapException | RuntimeException e) {
            // On any failure the bitmap is recycled and the error is wrapped with the page index.
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw new PageRenderingException(pageIndex, e);
        }
    }

    /**
     * Closes the files of the pages outside [leftBound, rightBound].
     */
    public synchronized void closePages(int leftBound, int rightBound) {
        // Goes backwards, since removeAt shifts the later entries.
        for (int i = renderers.size() - 1; i >= 0; i--) {
            int pageIndex = renderers.keyAt(i);
            if (pageIndex < leftBound || pageIndex > rightBound) {
                renderers.valueAt(i).close();
                renderers.removeAt(i);
            }
        }
    }

    public synchronized void close() {
        // An empty range, so every renderer is closed.
        closePages(Integer.MAX_VALUE, Integer.MIN_VALUE);
    }
}

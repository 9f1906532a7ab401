package pdfviewer.source;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pdfviewer.model.Enrichment;

/**
 * A publication: its page count, and for each page index its id, its PDF file (one file per page)
 * and its enrichments.
 */
public abstract class DocumentSource {
    public interface PageSourceListener {
        void onPageSourceAvailable(int pageIndex);
    }

    private final int pageCount;
    private final SparseArray<Double> pageIds;
    private final HashMap<Integer, ArrayList<Enrichment>> enrichments;
    protected PageSourceListener pageSourceListener;

    protected DocumentSource(int pageCount, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        this.pageCount = pageCount;
        this.pageIds = pageIds;
        this.enrichments = enrichments;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Double getPageId(int pageIndex) {
        return pageIds.get(pageIndex);
    }

    /**
     * @return the page's PDF file, or null while it is not there yet
     */
    public abstract File getPdfFile(int pageIndex);

    /**
     * @return a preview image of the page, or null when there is none
     */
    public File getPreviewImageFile(int pageIndex) {
        return null;
    }

    public abstract boolean isProgressive();

    public synchronized List<Enrichment> getPageEnrichments(int pageIndex) {
        List<Enrichment> pageEnrichments = enrichments.get(pageIndex);
        return pageEnrichments == null ? new ArrayList<>() : new ArrayList<>(pageEnrichments);
    }

    public synchronized void updatePageEnrichments(int pageIndex, ArrayList<Enrichment> pageEnrichments) {
        enrichments.put(pageIndex, pageEnrichments);
    }

    public void setPageSourceListener(PageSourceListener pageSourceListener) {
        this.pageSourceListener = pageSourceListener;
    }
}

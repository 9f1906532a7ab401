/*
 * Holds page PDF files that arrive after the publication is shown. onPageAvailable stores each
 * file and then tells the page source listener, while containsPage and getPdfFile read the same
 * map under the object's lock. Until a page's file arrives, getPdfFile returns null for it.
 */
package pdfviewer.source;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import pdfviewer.model.Enrichment;

/**
 * A publication whose page PDF files arrive one by one, after it is shown.
 */
public class ProgressiveDocumentSource extends DocumentSource {
    private final SparseArray<File> pdfFiles = new SparseArray<>();

    public ProgressiveDocumentSource(int pageCount, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        super(pageCount, pageIds, enrichments);
    }

    public synchronized boolean containsPage(int pageIndex) {
        return pdfFiles.get(pageIndex) != null;
    }

    public void onPageAvailable(int pageIndex, File pdfFile) {
        synchronized (this) {
            pdfFiles.put(pageIndex, pdfFile);
        }
        // The listener is called after the lock is released, on the caller's thread; a second call
        // for the same index replaces the file and notifies again.
        if (pageSourceListener != null) {
            pageSourceListener.onPageSourceAvailable(pageIndex);
        }
    }

    @Override
    public synchronized File getPdfFile(int pageIndex) {
        return pdfFiles.get(pageIndex);
    }

    @Override
    public boolean isProgressive() {
        return true;
    }
}

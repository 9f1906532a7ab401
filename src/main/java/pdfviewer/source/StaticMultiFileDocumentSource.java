/*
 * Serves page PDF files and preview images from maps given at construction, so every lookup is a
 * plain read and the publication is never progressive. A page index absent from a map yields null
 * for that file.
 */
package pdfviewer.source;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import pdfviewer.model.Enrichment;

/**
 * A publication whose every page has its PDF file, and a preview image, from the start.
 */
public class StaticMultiFileDocumentSource extends DocumentSource {
    private final SparseArray<File> pdfFiles;
    private final SparseArray<File> previewImageFiles;

    public StaticMultiFileDocumentSource(int pageCount, SparseArray<File> pdfFiles, SparseArray<File> previewImageFiles,
                                         SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> enrichments) {
        super(pageCount, pageIds, enrichments);
        this.pdfFiles = pdfFiles;
        this.previewImageFiles = previewImageFiles;
    }

    @Override
    public File getPdfFile(int pageIndex) {
        return pdfFiles.get(pageIndex);
    }

    @Override
    public File getPreviewImageFile(int pageIndex) {
        // Replaces the base class's null preview with the image given for this page.
        return previewImageFiles.get(pageIndex);
    }

    @Override
    public boolean isProgressive() {
        return false;
    }
}

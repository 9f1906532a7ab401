/*
 * Receives the indices of the pages in view after a page change.
 */
package pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(Integer[] pageIndices);
}

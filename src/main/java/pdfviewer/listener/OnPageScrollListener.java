/*
 * Receives the indices of the pages in view and the scroll offset.
 */
package pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(Integer[] pageIndices, float positionOffset);
}

/*
 * Called when the document has loaded, with the page count and page size.
 */
package pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages, float pageWidth, float pageHeight);
}

/*
 * Receives the page number and the error when a page fails.
 */
package pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable error);
}

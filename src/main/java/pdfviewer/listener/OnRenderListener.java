/*
 * Called after the initial rendering, with the page count.
 */
package pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}

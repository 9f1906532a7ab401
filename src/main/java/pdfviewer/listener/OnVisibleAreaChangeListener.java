/*
 * Receives the visible parts of pages whenever the visible area changes.
 */
package pdfviewer.listener;

public interface OnVisibleAreaChangeListener {
    void onVisibleAreaChanged(VisibleAreaChangedEvent event);
}

/*
 * Receives the foreground event from AppLifecycleObserver.
 */
package pdfviewer.util;

public interface LifecycleEventsListener {
    void onMovedToForeground();
}

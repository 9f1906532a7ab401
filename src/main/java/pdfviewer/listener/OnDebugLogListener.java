/*
 * Receives debug log lines from the viewer as a tag and a message.
 */
package pdfviewer.listener;

public interface OnDebugLogListener {
    void onDebugLog(String tag, String message);
}

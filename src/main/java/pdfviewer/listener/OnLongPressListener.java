/*
 * Receives long-press touch events from the viewer as raw MotionEvents.
 */
package pdfviewer.listener;

import android.view.MotionEvent;

public interface OnLongPressListener {
    void onLongPress(MotionEvent e);
}

/*
 * Receives taps as raw MotionEvents and answers with a boolean.
 */
package pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}

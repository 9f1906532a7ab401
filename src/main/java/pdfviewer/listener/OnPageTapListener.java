/*
 * Receives the index of the tapped page and the tap position within that page.
 */
package pdfviewer.listener;

import android.graphics.PointF;

public interface OnPageTapListener {
    void onPageTapped(int pageIndex, PointF tapPositionInPage);
}

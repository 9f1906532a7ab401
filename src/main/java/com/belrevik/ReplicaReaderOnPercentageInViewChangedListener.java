/*
 * Reports which publication pages are visible each time the visible area in the PDF viewer
 * changes. Every part with a page id becomes one map in the "visiblePages" array. Each map holds
 * the page id, the percentage in view and the edges of the page-relative rectangle.
 */
package com.belrevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnVisibleAreaChangeListener;
import pdfviewer.listener.VisibleAreaChangedEvent;
import pdfviewer.view.PdfViewer;

/**
 * Sends, for each page in view, its id, the share of it in view (0 to 100) and the visible part
 * relative to the page.
 */
public class ReplicaReaderOnPercentageInViewChangedListener implements OnVisibleAreaChangeListener {
    private static final String visiblePagesKey = "visiblePages";
    private static final String pageIdKey = "publicationPageId";
    private static final String percentageKey = "percentageInView";

    private final String eventName;
    private final PdfViewer<RCTInterstitialManager> pdfView;

    public ReplicaReaderOnPercentageInViewChangedListener(String eventName, PdfViewer<RCTInterstitialManager> pdfView) {
        this.eventName = eventName;
        this.pdfView = pdfView;
    }

    @Override
    public void onVisibleAreaChanged(VisibleAreaChangedEvent event) {
        WritableArray visiblePages = Arguments.createArray();
        for (VisibleAreaChangedEvent.VisiblePart part : event.visibleParts) {
            Double pageId = pdfView.getPageId(part.pageIndex);
            // Parts whose page index has no id are left out. If none remain, an empty array is
            // still sent.
            if (pageId == null) {
                continue;
            }
            WritableMap page = Arguments.createMap();
            page.putDouble(pageIdKey, pageId);
            // For a visible area from (0,0.5) to (1,1), the percentage is 1 × 0.5 × 100 = 50.
            page.putDouble(percentageKey, part.getPercentageInView());
            // The edges are fractions of the page in [0;1], not pixels.
            page.putDouble("left", part.pageRelativeArea.left);
            page.putDouble("top", part.pageRelativeArea.top);
            page.putDouble("right", part.pageRelativeArea.right);
            page.putDouble("bottom", part.pageRelativeArea.bottom);
            visiblePages.pushMap(page);
        }
        WritableMap payload = Arguments.createMap();
        payload.putArray(visiblePagesKey, visiblePages);
        RCTUtils.sendEvent(pdfView, eventName, payload);
    }
}

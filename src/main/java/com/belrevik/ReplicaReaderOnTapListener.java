/*
 * Forwards taps on PDF pages to JavaScript as an event on the viewer. The event carries the tapped
 * page's id and the tap coordinates, each under a key chosen by the caller.
 */
package com.belrevik;

import android.graphics.PointF;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnPageTapListener;
import pdfviewer.view.PdfViewer;

/**
 * Sends the id of the tapped page and the tap position relative to the page (0 to 1).
 */
public class ReplicaReaderOnTapListener implements OnPageTapListener {
    private final String eventName;
    private final String pageIdKey;
    private final String xKey;
    private final String yKey;
    private final PdfViewer<RCTInterstitialManager> pdfView;

    public ReplicaReaderOnTapListener(String eventName, String pageIdKey, String xKey, String yKey, PdfViewer<RCTInterstitialManager> pdfView) {
        this.eventName = eventName;
        this.pageIdKey = pageIdKey;
        this.xKey = xKey;
        this.yKey = yKey;
        this.pdfView = pdfView;
    }

    @Override
    public void onPageTapped(int pageIndex, PointF tapPositionInPage) {
        Double pageId = pdfView.getPageId(pageIndex);
        // A tap on a page with no id sends no event at all, whereas the page-change listener still
        // sends an empty array.
        if (pageId == null) {
            return;
        }
        WritableMap payload = Arguments.createMap();
        payload.putDouble(pageIdKey, pageId);
        // The coordinates are passed on as given, so a tap in the centre of the page arrives as
        // 0.5, 0.5.
        payload.putDouble(xKey, tapPositionInPage.x);
        payload.putDouble(yKey, tapPositionInPage.y);
        RCTUtils.sendEvent(pdfView, eventName, payload);
    }
}

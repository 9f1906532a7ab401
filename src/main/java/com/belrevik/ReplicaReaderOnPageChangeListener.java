/*
 * Reports page changes from the PDF viewer to JavaScript. It translates the viewer's page indices
 * into page ids and sends them as one array under the key given at construction.
 */
package com.belrevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnPageChangeListener;
import pdfviewer.view.PdfViewer;

/**
 * Sends the ids of the pages now in view.
 */
public class ReplicaReaderOnPageChangeListener implements OnPageChangeListener {
    private final String eventName;
    private final String pageIdsKey;
    private final PdfViewer<RCTInterstitialManager> pdfView;

    public ReplicaReaderOnPageChangeListener(String eventName, String pageIdsKey, PdfViewer<RCTInterstitialManager> pdfView) {
        this.eventName = eventName;
        this.pageIdsKey = pageIdsKey;
        this.pdfView = pdfView;
    }

    @Override
    public void onPageChanged(Integer[] pageIndices) {
        WritableArray pageIds = Arguments.createArray();
        for (Integer pageIndex : pageIndices) {
            // Indices with no id are dropped, so the array can be shorter than pageIndices or even
            // empty. The event is still sent in both cases.
            Double pageId = pdfView.getPageId(pageIndex);
            if (pageId != null) {
                pageIds.pushDouble(pageId);
            }
        }
        WritableMap payload = Arguments.createMap();
        payload.putArray(pageIdsKey, pageIds);
        RCTUtils.sendEvent(pdfView, eventName, payload);
    }
}

/*
 * Forwards the PDF viewer's debug log lines to JavaScript as an event on the viewer. The tag and
 * message go under the keys given at construction.
 */
package com.belrevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import pdfviewer.listener.OnDebugLogListener;
import pdfviewer.view.PdfViewer;

public class ReplicaReaderOnDebugLogListener implements OnDebugLogListener {
    private final String eventName;
    private final String tagKey;
    private final String messageKey;
    private final PdfViewer<RCTInterstitialManager> pdfView;

    public ReplicaReaderOnDebugLogListener(String eventName, String tagKey, String messageKey, PdfViewer<RCTInterstitialManager> pdfView) {
        this.eventName = eventName;
        this.tagKey = tagKey;
        this.messageKey = messageKey;
        this.pdfView = pdfView;
    }

    @Override
    public void onDebugLog(String tag, String message) {
        WritableMap payload = Arguments.createMap();
        payload.putString(tagKey, tag);
        payload.putString(messageKey, message);
        // The event is sent for pdfView, so JavaScript receives it on that viewer's component
        // through its view id.
        RCTUtils.sendEvent(pdfView, eventName, payload);
    }
}

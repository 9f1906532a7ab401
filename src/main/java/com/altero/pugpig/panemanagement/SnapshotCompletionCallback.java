package com.altero.pugpig.panemanagement;

import com.altero.pugpig.ui.WebView;

/**
 * Called when the snapshots of a WebView's page are done.
 */
public interface SnapshotCompletionCallback {
    void run(WebView webView);
}

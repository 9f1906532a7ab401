package com.altero.pugpig.panemanagement;

import android.graphics.Bitmap;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.WebView;

/**
 * Splits a document's pages into the panes a paged view scrolls through, places the WebView of
 * each pane, and keeps the pages' snapshots in an image store.
 */
public interface DocumentPaneManagement {
    Object initWithPath(String path);

    void setDataSource(DocumentDataSource source);
    DocumentDataSource dataSource();
    void setImageStore(DocumentImageStore store);
    DocumentImageStore imageStore();

    int numberOfPanesInOrientation(int interfaceOrientation);
    int pageForPaneNumber(int paneNumber, int interfaceOrientation);
    int paneForPageNumber(int pageNumber, int interfaceOrientation);
    float fractionalPageFromPane(float paneNumber, int interfaceOrientation);

    void displayWebView(WebView webView, int paneNumber, Size constrainedSize, int interfaceOrientation);

    boolean hasSnapshotsForPageNumber(int pageNumber, int interfaceOrientation);
    Bitmap snapshotForPaneNumber(int paneNumber, int interfaceOrientation, int assetContentVersion);
    void takeSnapshotsForWebView(WebView webView, Size maxSize, int interfaceOrientation,
                                 SnapshotProgressCallback progressCallback, SnapshotCompletionCallback doneCallback);
}

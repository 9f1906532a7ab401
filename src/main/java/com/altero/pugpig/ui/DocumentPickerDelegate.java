package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.net.Document;

/**
 * Told by a document picker about the views it builds, refreshes, removes and renders for each
 * document.
 */
public interface DocumentPickerDelegate {
    void documentPickerDidAddControlsForDocument(AbstractDocumentPicker picker, Document document, View view);
    void documentPickerDidRefreshDocument(AbstractDocumentPicker picker, Document document, View view);
    /**
     * Returns whether the picker may take the document's view away.
     */
    boolean documentPickerDidRemoveDocument(AbstractDocumentPicker picker, Document document, View view);
    /**
     * The offset is the document's position relative to the picker's centre (0 in the grid).
     */
    void documentPickerWillRenderDocument(AbstractDocumentPicker picker, Document document, View view, float offset);
}

package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.net.Document;

/**
 * Told by a DocumentPickerSource about the view of each document it builds, refreshes, removes
 * and renders.
 */
public interface DocumentPickerSourceDelegate {
    void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource pickerSource, Document document, View view);
    void documentPickerSourceDidRefreshDocument(DocumentPickerSource pickerSource, Document document, View view);
    void documentPickerSourceDidRemoveDocument(DocumentPickerSource pickerSource, Document document, View view);
    void documentPickerSourceWillRenderDocument(DocumentPickerSource pickerSource, Document document, View view);
}

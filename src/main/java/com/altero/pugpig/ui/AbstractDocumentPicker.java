package com.altero.pugpig.ui;

import java.util.ArrayList;

/**
 * A view that offers a list of documents to pick from; the linear and grid pickers are its kinds.
 */
public interface AbstractDocumentPicker {
    ArrayList documents();
    void setDocuments(ArrayList documents);
}

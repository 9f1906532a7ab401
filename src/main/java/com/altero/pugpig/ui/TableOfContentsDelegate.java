package com.altero.pugpig.ui;

import android.view.ViewGroup;

/**
 * Lets a table of contents' owner style the cell of each row and set its height.
 */
public interface TableOfContentsDelegate {
    void contentsDidAddControlsForItemType(TableOfContentsControl control, TableOfContentsItemType itemType, ViewGroup cell);
    /**
     * Returns the row height for the width given, or 0 for the default.
     */
    float contentsHeightForItemType(TableOfContentsControl control, TableOfContentsItemType itemType, int pageNumber, float width);
    void contentsWillRenderItemType(TableOfContentsControl control, TableOfContentsItemType itemType, int pageNumber, ViewGroup cell);
}

package com.altero.pugpig.ui;

import com.altero.pugpig.imagestore.DocumentImageStore;

/**
 * A view that shows where a paged document is and lets the reader move through it, drawing its
 * pages from the document's image store.
 */
public interface PagedDocControlNavigator {
    DocumentImageStore dataSource();
    void setDataSource(DocumentImageStore dataSource);
    int numberOfPages();
    void setNumberOfPages(int numberOfPages);
    int pageNumber();
    void setPageNumber(int pageNumber);
    float fractionalPageNumber();
    void setFractionalPageNumber(float fractionalPageNumber);
    int pageOrientation();
    void setPageOrientation(int pageOrientation);
    /**
     * Tells the navigator that the store holds a new image for the page.
     */
    void newImageForPageNumber(int pageNumber, int pageVersion, int pageOrientation);
}

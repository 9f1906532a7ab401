package com.altero.pugpig.datasource;

import java.net.URL;

/**
 * The pages of a document, numbered from 0, each with the URL to show.
 */
public interface DocumentDataSource {
    int numberOfPages();
    int pageNumberForURL(URL url);
    URL urlForPageNumber(int pageNumber);
}

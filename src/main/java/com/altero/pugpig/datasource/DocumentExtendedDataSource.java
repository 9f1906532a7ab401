/*
 * Adds per-page description queries to the page count and URL mapping, all keyed by the same page
 * number counted from 0 that the base interface uses.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * A data source that also describes each page: its title, section, type, links and properties.
 */
public interface DocumentExtendedDataSource extends DocumentDataSource {
    String authorForPageNumber(int pageNumber);
    Date dateForPageNumber(int pageNumber);
    URL externalURLForPageNumber(int pageNumber);
    /**
     * rel picks one link out of the page's links.
     */
    URL linkForPageNumber(int pageNumber, String rel);
    Dictionary linksForPageNumber(int pageNumber);
    String pageTypeForPageNumber(int pageNumber);
    Dictionary propertiesForPageNumber(int pageNumber);
    /**
     * Unlike the one-argument overload, this returns a list, narrowed to the given scheme.
     */
    ArrayList propertiesForPageNumber(int pageNumber, String scheme);
    String sectionForPageNumber(int pageNumber);
    String summaryForPageNumber(int pageNumber);
    String titleForPageNumber(int pageNumber);
    String uniqueIdForPageNumber(int pageNumber);
}

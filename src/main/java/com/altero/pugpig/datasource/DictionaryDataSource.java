/*
 * Serves per-page document data from a list of dictionaries, one per page, where the list index is
 * the page number and each dictionary maps the key constants below to that page's values. Every
 * typed getter goes through objectForPageNumber and casts the stored value, so a value of the
 * wrong type under a key throws a ClassCastException. initWithDictionaries must run before any
 * lookup, because pages stays null until then. The static pageDictionaryForPageNumber works the
 * other way, gathering any extended source's per-page values into one such dictionary.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class DictionaryDataSource implements DocumentExtendedDataSource {
    /**
     * Key names used in the per-page dictionaries and in the dictionary built by
     * pageDictionaryForPageNumber; Links and Properties hold nested dictionaries, URL, ExternalURL
     * and Manifest hold URL objects, and Date holds a Date.
     */
    public static final String Author = "Author";
    public static final String Date = "Date";
    public static final String ExternalURL = "ExternalURL";
    public static final String Links = "Links";
    public static final String Manifest = "Manifest";
    public static final String PageType = "PageType";
    public static final String Properties = "Properties";
    public static final String Section = "Section";
    public static final String Summary = "Summary";
    public static final String Title = "Title";
    public static final String URL = "URL";
    public static final String UniqueId = "UniqueId";
    /**
     * Page dictionaries indexed by page number; the list is held by reference, so later changes to
     * the list passed to initWithDictionaries show through here.
     */
    protected ArrayList pages;
    
    public DictionaryDataSource () {}
    
    /**
     * Gathers each per-page value the source reports into a new dictionary, adding a key only when
     * its value is non-null, so a missing key means the source had nothing for that page. The
     * source must implement DocumentExtendedDataSource or the cast throws. For an EPUBDataSource,
     * for example, only URL and Title can end up present.
     */
    public static Dictionary pageDictionaryForPageNumber (int pageNumber, DocumentDataSource source) {
        DocumentExtendedDataSource documentDataSource = (DocumentExtendedDataSource)source;
        Dictionary dict = new Dictionary ();
        
        URL url = documentDataSource.urlForPageNumber(pageNumber);
        if (url != null)
            dict.setObject(url, DictionaryDataSource.URL);

        String str = documentDataSource.titleForPageNumber(pageNumber);
        if (str != null)
            dict.setObject(str, DictionaryDataSource.Title);

        str = documentDataSource.summaryForPageNumber(pageNumber);
        if (str != null)
            dict.setObject(str, DictionaryDataSource.Summary);

        str = documentDataSource.authorForPageNumber(pageNumber);
        if (str != null)
            dict.setObject(str, DictionaryDataSource.Author);

        Date date = documentDataSource.dateForPageNumber(pageNumber);
        if (date != null)
            dict.setObject(date, DictionaryDataSource.Date);

        str = documentDataSource.sectionForPageNumber(pageNumber);
        if (str != null)
            dict.setObject(str, DictionaryDataSource.Section);

        url = documentDataSource.externalURLForPageNumber(pageNumber);
        if (url != null)
            dict.setObject(url, DictionaryDataSource.ExternalURL);

        str = documentDataSource.uniqueIdForPageNumber(pageNumber);
        if (str != null)
            dict.setObject(str, DictionaryDataSource.UniqueId);

        str = documentDataSource.pageTypeForPageNumber(pageNumber);
        if (str != null)
            dict.setObject(str, DictionaryDataSource.PageType);

        Dictionary props = documentDataSource.propertiesForPageNumber(pageNumber);
        if (props != null)
            dict.setObject(props, DictionaryDataSource.Properties);

        Dictionary links = documentDataSource.linksForPageNumber(pageNumber);
        if (links != null)
            dict.setObject(links, DictionaryDataSource.Links);

        // Check to see if we have a manifest reference.
        URL manifestURL = null;
        // The manifest is not part of the extended interface, so it is read by concrete type: an
        // Atom feed entry's related link of type text/cache-manifest, or the Manifest key of a
        // dictionary page; any other source gets no Manifest entry.
        if (AtomFeedDataSource.class.isAssignableFrom(documentDataSource.getClass())) {
            AtomFeedDataSource atomDataSource = (AtomFeedDataSource)documentDataSource;
            manifestURL = atomDataSource.entryForPageNumber(pageNumber).relatedLinkOfType("text/cache-manifest");
        }
        else if (DictionaryDataSource.class.isAssignableFrom(documentDataSource.getClass())) {
            DictionaryDataSource dictDataSource = (DictionaryDataSource)documentDataSource;
            manifestURL = (URL)dictDataSource.objectForPageNumber(pageNumber, DictionaryDataSource.Manifest);
        }
        if (manifestURL != null) {
            dict.setObject(manifestURL, DictionaryDataSource.Manifest);
        }

        return dict;
    }

    private void setPages(ArrayList pages) {
        this.pages = pages;
    }

    private ArrayList pages() {
        return pages;
    }

    public String authorForPageNumber(int pageNumber) {
        return (String)objectForPageNumber(pageNumber, DictionaryDataSource.Author);
    }
    
    public Date dateForPageNumber(int pageNumber) {
        return (Date)objectForPageNumber(pageNumber, DictionaryDataSource.Date);
    }

    public URL externalURLForPageNumber(int pageNumber) {
        return (URL)objectForPageNumber(pageNumber, DictionaryDataSource.ExternalURL);
    }

    protected Object init() {
        return this;
    }

    /**
     * Stores the list without copying or checking it; each element must be a Dictionary, since
     * every lookup casts it.
     */
    public Object initWithDictionaries(ArrayList dictionaries) {
        if (this != null)
        {
            setPages(dictionaries);
        }
        return this;
    }

    /**
     * Looks up one named link inside the page's Links dictionary; returns null when the page has
     * no Links or the key is absent.
     */
    public URL linkForPageNumber(int pageNumber, String key) {
        URL result = null;
        Dictionary links = linksForPageNumber(pageNumber);
        if (links != null)
        {
            result = (URL)links.objectForKey(key);
        }
        return result;
    }
    
    public Dictionary linksForPageNumber(int pageNumber) {
        return (Dictionary)objectForPageNumber(pageNumber, DictionaryDataSource.Links);
    }
    
    public int numberOfPages() {
        return pages.size();
    }
    
    /**
     * Shared by every typed getter. With three pages, page 1 reads pages.get(1), and page 3
     * returns null instead of reading past the end.
     */
    public Object objectForPageNumber(int pageNumber, String key) {
        
        Object result = null;
        
        if (pageNumber < numberOfPages())
        {
            Dictionary pageDict = (Dictionary)pages.get(pageNumber);
            result = pageDict.objectForKey(key);        
        }
        
        return result;
    }

    /**
     * Compares only URL paths, so host and query are ignored: file:/a/b.html?x=1 matches a page
     * stored as file:/a/b.html. The loop stops at the first match, so with duplicate paths the
     * lowest page number wins; -1 means no match.
     */
    public int pageNumberForURL(URL url) {
        // TODO: currently only tests against URL.
        int result = -1;
        for (int i = 0; result == -1 && i < pages.size(); i++)
        {
            Dictionary pageDict = (Dictionary)pages.get(i);
            URL thisURL = (URL)pageDict.objectForKey(DictionaryDataSource.URL);
            if (url.getPath().equals(thisURL.getPath())) 
                result = i;
        }
        return result;        
    }

    public String pageTypeForPageNumber(int pageNumber) {
        return (String)objectForPageNumber(pageNumber, DictionaryDataSource.PageType);
    }
    
    public Dictionary propertiesForPageNumber(int pageNumber) {
        return (Dictionary)objectForPageNumber(pageNumber, DictionaryDataSource.Properties);
    }
    
    /**
     * Returns the list stored under key in the page's Properties dictionary, or null when there
     * are no properties or no such key.
     */
    public ArrayList propertiesForPageNumber(int pageNumber, String key) {

        ArrayList result = null;
        Dictionary properties = propertiesForPageNumber(pageNumber);
        if (properties != null)
        {
            result = (ArrayList)properties.objectForKey(key);
        }
        return result;
    }

    public String sectionForPageNumber(int pageNumber) {
        return (String)objectForPageNumber(pageNumber, DictionaryDataSource.Section);
    }
    
    public String summaryForPageNumber(int pageNumber) {
        return (String)objectForPageNumber(pageNumber, DictionaryDataSource.Summary);
    }
    
    public String titleForPageNumber(int pageNumber) {
        return (String)objectForPageNumber(pageNumber, DictionaryDataSource.Title);
    }

    
    public String uniqueIdForPageNumber(int pageNumber) {
        return (String)objectForPageNumber(pageNumber, DictionaryDataSource.UniqueId);
    }

    public URL urlForPageNumber(int pageNumber) {
        return (URL)objectForPageNumber(pageNumber, DictionaryDataSource.URL);
    }
}

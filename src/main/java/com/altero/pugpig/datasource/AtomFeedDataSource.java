/*
 * Adapts an Atom feed to a page-numbered document data source. Each entry with an alternate link
 * becomes one page, numbered by its position among the kept entries. The per-page accessors read
 * title, author, dates, links, section, page type and category properties from that entry. entries
 * and urls are parallel lists filled together during init, so index i in one matches index i in
 * the other. Section and page type come from categories under two schemes that init sets to
 * defaults.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class AtomFeedDataSource implements DocumentExtendedDataSource {
    /**
     * Holds the kept entries in page order.
     */
    protected ArrayList entries;
    protected String pageTypeScheme;
    protected String sectionScheme;
    /**
     * Holds the alternate link of each page, at the same index as its entry.
     */
    protected ArrayList urls;

    private ArrayList entries() {
        return entries;
    }

    private void setEntries(ArrayList arrayList) {
        entries = arrayList;
    }

    private void setUrls(ArrayList arrayList) {
        urls = arrayList;
    }

    private ArrayList urls() {
        return urls;
    }

    /**
     * Page numbers at or beyond numberOfPages give null, while a negative number reaches
     * ArrayList.get and throws. The other per-page accessors use the same check.
     */
    public String authorForPageNumber(int pageNumber) {
        return pageNumber >= numberOfPages() ? null : ((AtomEntry) entries.get(pageNumber)).author();
    }

    /**
     * Prefers the published date and falls back to the updated date when it is missing.
     */
    public Date dateForPageNumber(int pageNumber) {
        if (pageNumber >= numberOfPages()) {
            return null;
        }
        AtomEntry entry = (AtomEntry) entries.get(pageNumber);
        Date date = entry.publishedDate();
        if (date == null) {
            date = entry.updatedDate();
        }
        return date;
    }

    public AtomEntry entryForPageNumber(int pageNumber) {
        if (pageNumber >= numberOfPages()) {
            return null;
        }
        return (AtomEntry) entries.get(pageNumber);
    }

    public URL externalURLForPageNumber(int pageNumber) {
        if (pageNumber >= numberOfPages()) {
            return null;
        }
        // The bookmark link serves as the page's external URL.
        return ((AtomEntry) entries.get(pageNumber)).urlFromQuery("atom:link[@rel='bookmark']/@href");
    }

    protected Object init() {
        return this;
    }

    /**
     * The default schemes are set before the loop and can be overridden afterwards through the
     * setters. Entries without an alternate link are skipped, so page numbers can differ from feed
     * indices: if feed entry 1 has no alternate link, feed entry 2 becomes page 1.
     */
    public Object initWithFeed(AtomFeed feed) {
        if (this != null) {
            setSectionScheme("http://schema.pugpig.com/section");
            setPageTypeScheme("http://schema.pugpig.com/pagetype");
            setEntries(new ArrayList(feed.numberOfEntries()));
            setUrls(new ArrayList(feed.numberOfEntries()));
            for (int i = 0; i < feed.numberOfEntries(); i++) {
                AtomEntry entry = feed.entryAtIndex(i);
                URL url = entry.alternateLink();
                if (url != null) {
                    entries.add(entry);
                    urls.add(url);
                }
            }
        }
        return this;
    }

    public Object initWithPath(String path) {
        // A relative path is resolved under the bundle path, while a path starting with a slash is
        // used as is.
        if (!path.startsWith("/")) {
            path = StringUtils.stringByAppendingPathComponent(FileManager.bundlePath(), path);
        }
        return initWithURL(URLUtils.fileURLWithPath(path));
    }

    public Object initWithURL(URL url) {
        return initWithFeed((AtomFeed) new AtomFeed().initWithContentsOfURL(url));
    }

    public URL linkForPageNumber(int pageNumber, String rel) {
        // The rel is placed directly inside the query's quotes.
        return pageNumber >= numberOfPages() ? null : entryForPageNumber(pageNumber).urlFromQuery("atom:link[@rel='" + rel + "']/@href");
    }

    /**
     * Maps each link's rel to its href, resolved against the feed's base URL. Links with no rel,
     * or whose href does not resolve, are skipped, and null is returned when none qualify.
     */
    public Dictionary linksForPageNumber(int pageNumber) {
        if (pageNumber >= numberOfPages()) {
            return null;
        }
        Dictionary result = null;
        AtomEntry entry = (AtomEntry) entries.get(pageNumber);
        ArrayList attributes = entry.attributesForNodeFromQuery("atom:link");
        if (attributes != null) {
            Iterator it = attributes.iterator();
            while (it.hasNext()) {
                Dictionary link = (Dictionary) it.next();
                String rel = (String) link.objectForKey("rel");
                if (rel != null) {
                    URL url = URLUtils.URLWithString((String) link.objectForKey("href"), entry.feed().baseURL());
                    if (url != null) {
                        if (result == null) {
                            result = new Dictionary();
                        }
                        result.setURLString(url, rel);
                    }
                }
            }
        }
        return result;
    }

    public int numberOfPages() {
        return entries.size();
    }

    /**
     * Runs a linear search that compares only path and query, so scheme, host and fragment are
     * ignored, and the first match wins. The queries match when both are null or when they are
     * equal. For example, /a.html?x=1 matches a page at /a.html?x=1 but not one at /a.html, and
     * the result is -1 when nothing matches.
     */
    public int pageNumberForURL(URL url) {
        int pageNumber = -1;
        String path = url.getPath();
        String query = url.getQuery();
        for (int i = 0; pageNumber == -1 && i < urls.size(); i++) {
            URL obj = urlForPageNumber(i);
            if (obj.getPath().equals(path)) {
                String qi = obj.getQuery();
                // A query on the given URL never matches a page URL without one, and the reverse
                // holds as well.
                if ((query == null && qi == null) || (qi != null && qi.equals(query))) {
                    pageNumber = i;
                }
            }
        }
        return pageNumber;
    }

    public String pageTypeForPageNumber(int pageNumber) {
        return pageNumber >= numberOfPages() ? null : ((AtomEntry) entries.get(pageNumber)).categoryWithScheme(pageTypeScheme);
    }

    public String pageTypeScheme() {
        return pageTypeScheme;
    }

    /**
     * Groups the entry's category terms by scheme, so two categories in scheme S with terms a and
     * b give S mapped to [a, b]. Categories without a scheme are ignored, and a missing term is
     * recorded as an empty string. Returns null when the entry has no category with attributes,
     * but returns an empty dictionary when categories exist and none has a scheme.
     */
    public Dictionary propertiesForPageNumber(int pageNumber) {
        if (pageNumber >= numberOfPages()) {
            return null;
        }
        Dictionary result = null;
        ArrayList attributes = ((AtomEntry) entries.get(pageNumber)).attributesForNodeFromQuery("atom:category");
        if (attributes != null) {
            result = new Dictionary();
            for (int i = 0; i < attributes.size(); i++) {
                Dictionary attrs = (Dictionary) attributes.get(i);
                String scheme = (String) attrs.objectForKey("scheme");
                String term = (String) attrs.objectForKey("term");
                if (term == null) {
                    term = "";
                }
                if (scheme != null) {
                    ArrayList terms = (ArrayList) result.objectForKey((Object) scheme);
                    if (terms != null) {
                        terms.add(term);
                    } else {
                        terms = new ArrayList(Arrays.asList(new String[]{term}));
                    }
                    // Storing the list again is what records a newly created list; for an existing
                    // list it puts back the same object.
                    result.setObject((Object) terms, (Object) scheme);
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw terms for one scheme, where a null scheme returns every category's term, or
     * null when none match.
     */
    public ArrayList propertiesForPageNumber(int pageNumber, String scheme) {
        return pageNumber >= numberOfPages() ? null : ((AtomEntry) entries.get(pageNumber)).categoriesWithScheme(scheme);
    }

    /**
     * Gives the first category term under the section scheme, or null.
     */
    public String sectionForPageNumber(int pageNumber) {
        return pageNumber >= numberOfPages() ? null : ((AtomEntry) entries.get(pageNumber)).categoryWithScheme(sectionScheme);
    }

    public String sectionScheme() {
        return sectionScheme;
    }

    public void setPageTypeScheme(String value) {
        pageTypeScheme = value;
    }

    public void setSectionScheme(String str) {
        sectionScheme = str;
    }

    public String summaryForPageNumber(int pageNumber) {
        return pageNumber >= numberOfPages() ? null : ((AtomEntry) entries.get(pageNumber)).summary();
    }

    public String titleForPageNumber(int pageNumber) {
        return pageNumber >= numberOfPages() ? null : ((AtomEntry) entries.get(pageNumber)).title();
    }

    public String uniqueIdForPageNumber(int pageNumber) {
        return pageNumber >= numberOfPages() ? null : ((AtomEntry) entries.get(pageNumber)).uniqueId();
    }

    public URL urlForPageNumber(int pageNumber) {
        return pageNumber >= numberOfPages() ? null : (URL) urls.get(pageNumber);
    }
}

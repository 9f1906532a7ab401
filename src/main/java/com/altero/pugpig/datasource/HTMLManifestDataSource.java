/*
 * Serves pages from an HTML cache manifest, one page per cache URL in the manifest's order, with
 * lookups by page number and by URL.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.container.HTMLManifest;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;

public class HTMLManifestDataSource implements DocumentDataSource {
    protected ArrayList urls;

    protected Object init()
    {
        return this;
    }

    /**
     * Keeps the manifest's cacheURLs list as the page list; its elements are cast to URL on
     * lookup.
     */
    public Object initWithManifest(HTMLManifest manifest) {
        if (this != null)
        {
            // Copy the URLs from the manifest
            setUrls(manifest.cacheURLs());
            
        }
        return this;        
    }

    public Object initWithPath(String path) {
        // If absolute path, use directly, otherwise resolve against the bundle path.
        String fullPath = path.startsWith("/") ? path : StringUtils.stringByAppendingPathComponent(FileManager.bundlePath(), path);
        HTMLManifest manifest = (HTMLManifest)new HTMLManifest().initWithContentsOfFile(fullPath);
        return initWithManifest(manifest);
    }

    public int numberOfPages() {
        return urls.size();
    }

    /**
     * Matches on equal path plus equal query, treating two absent queries as equal, so /a.html
     * matches /a.html but not /a.html?x=1; returns the first matching page or -1.
     */
    public int pageNumberForURL(URL url) {
        int result = -1;
        String path = url.getPath();
        String query = url.getQuery();
        
        for (int i = 0; result == -1 && i < urls.size(); i++)
        {
            URL thisURL = urlForPageNumber(i);
            if (thisURL.getPath().equals(path))
            {
                String thisQuery = thisURL.getQuery();
                if (query == null && thisQuery == null
                        || thisQuery != null && thisQuery.equals(query)) {
                    result = i;
                }
            }
        }
        return result;

    }

    /**
     * Returns null for page numbers at or past the end of the list.
     */
    public URL urlForPageNumber(int pageNumber) {
        URL result = null;
        if (pageNumber < numberOfPages())
            result = (URL)urls.get(pageNumber);
        return result;
    }
    
    private void setUrls(ArrayList urls) {
        this.urls = urls;
    }

    private ArrayList urls() {
        return urls;
    }


}

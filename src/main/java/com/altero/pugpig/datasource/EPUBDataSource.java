/*
 * Builds page data from an EPUB: page order follows the package spine, and each page's title comes
 * from the NCX table of contents. Loading runs initWithPath, initWithURL, initWithContainer and
 * then initWithPackage, which fills urls and titles with equal length so one index gives both a
 * page's URL and its title. Every other metadata getter returns null, so this source supplies only
 * URLs and titles.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.container.EPUBContainer;
import com.altero.pugpig.container.NCXFile;
import com.altero.pugpig.container.OPFItemArray;
import com.altero.pugpig.container.OPFPackage;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class EPUBDataSource implements DocumentExtendedDataSource {
    
    /**
     * Titles aligned by index with urls; an empty string stands for a spine item the NCX has no
     * title for.
     */
    protected ArrayList titles;
    protected ArrayList urls;

    public String authorForPageNumber(int pageNumber) {
        return null;
    }

    public Date dateForPageNumber(int pageNumber) {
        return null;
    }

    public URL externalURLForPageNumber(int pageNumber) {
        return null;
    }

    protected Object init() {
        return this;
    }

    /**
     * Parses the package document found at the container's root URL, then builds the pages from
     * it.
     */
    public Object initWithContainer(EPUBContainer container) {
        URL packageURL = container.rootURL();
        OPFPackage packageFile = (OPFPackage)new OPFPackage().initWithContentsOfURL(packageURL);

        return initWithPackage(packageFile);
    }
    
    public Object initWithPackage(OPFPackage packageFile) 
    {
        if (this != null)
        {            
            // Generate list of URLs from package spine
            ArrayList urlsArray = new ArrayList();
            // Spine order sets page order: spine item 0 becomes page 0.
            OPFItemArray spine = packageFile.spine();
            for (int i = 0; i < spine.numberOfItems(); i++)
                urlsArray.add(spine.itemAtIndex(i).href());
            setUrls(urlsArray);
            
            // Get titles from .ncx file
            ArrayList titlesArray = new ArrayList(urls.size());
            NCXFile tocFile = (NCXFile)new NCXFile().initWithContentsOfURL(packageFile.ncxURL());
            for (int i = 0; i < urls.size(); i++)
            {
                String title = tocFile.titleForURL((URL)urls.get(i));
                // Substituting an empty string keeps titles the same length as urls, which the
                // bound check in titleForPageNumber relies on.
                if (title == null) title = "";
                titlesArray.add(title);
            }
            setTitles(titlesArray);
        }
        
        return this;
    }

    public Object initWithPath(String path) {
        // If absolute path, use directly, otherwise resolve against the bundle path.
        String fullPath = path.startsWith("/") ? path : StringUtils.stringByAppendingPathComponent(FileManager.bundlePath(), path);
        URL epubUrl = URLUtils.fileURLWithPath(fullPath);
        return initWithURL(epubUrl);
    }
    
    public Object initWithURL(URL URL) 
    {
        return initWithContainer((EPUBContainer)new EPUBContainer().initWithURL(URL));
    }

    public URL linkForPageNumber(int pageNumber, String key) {
        return null;
    }

    public Dictionary linksForPageNumber(int pageNumber) {
        return null;
    }

    public int numberOfPages() {
        return urls.size();
    }

    /**
     * A page matches when the paths are equal and the queries are equal or both absent, so
     * /ch1.html?p=2 does not match a page stored as /ch1.html. The first match wins, and -1 means
     * none.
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

    public String pageTypeForPageNumber(int pageNumber) {
        return null;
    }

    public Dictionary propertiesForPageNumber(int pageNumber) {
        return null;
    }

    public ArrayList propertiesForPageNumber(int pageNumber, String key) {
        return null;
    }

    public String sectionForPageNumber(int pageNumber) {
        return null;
    }
    
    public String summaryForPageNumber(int pageNumber) {
        return null;
    }

    /**
     * Bounded by numberOfPages, which counts urls; page numbers at or past the end return null.
     */
    public String titleForPageNumber(int pageNumber) {
        String result = null;
        if (pageNumber < numberOfPages())
            result = (String)titles.get(pageNumber);
        return result;        
    }

    public String uniqueIdForPageNumber(int pageNumber) {
        return null;
    }

    public URL urlForPageNumber(int pageNumber) {
        URL result = null;
        if (pageNumber < numberOfPages())
            result = (URL)urls.get(pageNumber);
        return result;
    }
    private void setTitles(ArrayList titles) {
        this.titles = titles;
    }
    
    private void setUrls(ArrayList urls) {
        this.urls = urls;
    }

    private ArrayList titles() {
        return titles;
    }
    
    private ArrayList urls() {
        return urls;
    }

}

/*
 * Treats the files in one directory whose names end with a given extension as the pages of a
 * document, in the order the directory listing returns them, and maps page numbers to file URLs
 * and back.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;

public class LocalFileDataSource implements DocumentDataSource {
    protected ArrayList urls;
    
    protected Object init() 
    {
        return this;
    }
    
    public Object initWithPath(String path) 
    {
        // Defaults to the html extension.
        return initWithPath(path, "html");
    }

    public Object initWithPath(String path, String extension) 
    {
        if (this != null)
        {
            ArrayList urlsArray = new ArrayList();
            
            String fullPath = path.startsWith("/") ? path : StringUtils.stringByAppendingPathComponent(FileManager.bundlePath(), path);
            ArrayList items = FileManager.contentsOfDirectoryAtPath(fullPath);
            // A dot is prepended, so with extension html the suffix filter keeps page.html but
            // drops page.xhtml.
            String extensionString = String.format(".%s", extension);
            ArrayList fileNames = ArrayUtils.filteredArrayBySuffix(items, extensionString);
            for (int i = 0; i < fileNames.size(); i++)
            {
                String fileName = (String)fileNames.get(i);
                // Each name is joined to the resolved directory path, so every page URL is a full
                // file URL.
                URL url = URLUtils.fileURLWithPath(StringUtils.stringByAppendingPathComponent(fullPath, fileName));
                urlsArray.add(url);                    
            }
            
            setUrls(urlsArray);
        }            

        return this;
    }

    public int numberOfPages() {
        return urls.size();
    }

    /**
     * Matches on path alone, ignoring any query; the first match wins, and -1 means none.
     */
    public int pageNumberForURL(URL url) {
        int result = -1;
        String path = url.getPath();
        for (int i = 0; result == -1 && i < urls.size(); i++)
        {
            URL thisURL = urlForPageNumber(i);
            if (thisURL.getPath().equals(path))
                result = i;
        }
        return result;
        
    }

    /**
     * Returns null for page numbers at or past the end.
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

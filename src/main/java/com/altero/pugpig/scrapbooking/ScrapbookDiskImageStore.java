/*
 * Disk image store whose keys come from page URLs in a scrapbook's data source rather than from
 * page numbers, so a cached image stays tied to its page when pages are reordered.
 */
package com.altero.pugpig.scrapbooking;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.imagestore.DiskImageStore;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.StringUtils;

public class ScrapbookDiskImageStore extends DiskImageStore {

    protected DocumentExtendedDataSource dataSource;

    private static String uniqueNameFromString(String aString) {
        return DataUtils.MD5DigestString(StringUtils.stringDataUsingEncoding(aString, "UTF-8"));
    }
    
    DocumentExtendedDataSource dataSource() {
        return dataSource;
    }

    @Override
    public Object init() {
        return super.init();
    }

    /**
     * The data source is set only when the superclass initialisation returns an object.
     */
    Object initWithPath(String aPath, DocumentExtendedDataSource theDataSource)	{
        Object result = super.initWithPath(aPath);
        
        if (result != null) {
            setDataSource(theDataSource);
        }
        
        return result;
    }

    @Override
    public String keyForPageNumber(int pageNumber, String prefix) {
        // The key is the MD5 digest of the page URL's path encoded as UTF-8, then "-" and the
        // prefix.
        return String.format("%s-%s", uniqueNameFromString(dataSource.urlForPageNumber(pageNumber).getPath()), prefix);
    }

    void setDataSource(DocumentExtendedDataSource newDataSource) {
        dataSource =  newDataSource;
    }
}

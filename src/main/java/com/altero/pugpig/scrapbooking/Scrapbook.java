/*
 * Keeps an ordered, on-disk collection of pages clipped from documents. Each page is a Dictionary
 * built from a document's page data and tagged with the source document UUID and the page's
 * original cache URL, and its assets are copied into a per-document cache under the scrapbook
 * directory. initWithPath must run first: it sets the directory and loads the page list and update
 * date from serialized files. Each add, swap or removal then stamps the date, marks the data
 * source dirty, posts a change notification and rewrites both files. dataSource lazily rebuilds a
 * DictionaryDataSource from the page list, and the image store reads it.
 */
package com.altero.pugpig.scrapbooking;

import com.altero.pugpig.container.HTMLManifest;
import com.altero.pugpig.datasource.DictionaryDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentCache;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.panemanagement.DocumentPaneManagement;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class Scrapbook {
    /**
     * Notification name posted, with this scrapbook as the object, after each change to the page
     * list.
     */
    public static final String ScrapbookChangeNotification = "KGScrapbookChangeNotification";
    
    /**
     * Keys added to each stored page dictionary: the UUID of the source document and the page's
     * URL in that document's own cache, used to match pages back to their source.
     */
    static final String ScrapbookPageDocumentUUID = "KGScrapbookPageDocumentUUID";
    static final String ScrapbookPageOriginalURL = "KGScrapbookPageOriginalURL";
    
    /**
     * Built from scrapbookPages by dataSource() and reused until dirty is set.
     */
    protected DictionaryDataSource dataSourceCache;
    /**
     * Set by each mutation so the next dataSource() call rebuilds the cache instead of returning
     * an outdated page list.
     */
    protected boolean dirty;
    /**
     * Ordered page dictionaries (keys such as URL, Manifest, Links, Properties); serialized as a
     * whole to the DataSource file.
     */
    protected ArrayList          scrapbookPages;
    protected String             scrapbookPath;
    /**
     * Time of the last change; persisted in the Info file and null until a change is made or a
     * stored value is loaded.
     */
    protected Date updatedDate;

    /**
     * Writes the object with Java serialization and returns false on any exception, such as an
     * unwritable path or non-serializable content, instead of throwing. Closing the
     * ObjectOutputStream flushes the buffer; the finally block closes the file stream again so it
     * is released even when writing fails.
     */
    public static boolean archiveRootObject(Object rootObject, String filename) {
        boolean success = true;
        
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filename);
            BufferedOutputStream outputBufferedStream = new BufferedOutputStream(fileOutputStream, 8192);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputBufferedStream);
            
            objectOutputStream.writeObject(rootObject);
            objectOutputStream.close();
        } catch (Exception e) {
            success = false;
        } finally {
            if (fileOutputStream != null) try { fileOutputStream.close(); } catch (Exception e) {}
        }
        
        return success;
    }

    private String cachePath() {
        return StringUtils.stringByAppendingPathComponent(scrapbookPath, "Content");
    }

    /**
     * Runs after the page has already left scrapbookPages. Collects the assets the removed page
     * used, subtracts those still needed by remaining pages of the same document, and removes the
     * rest from that document's scrapbook cache. Example: the removed page needs {A, B, C} and
     * another page of the same document needs {B}; A and C are removed and B stays.
     */
    private void clearDataForPage(Dictionary potentiallyOrphanedPage) {
        String scrapbookUuid = (String) potentiallyOrphanedPage.objectForKey(ScrapbookPageDocumentUUID);
        DocumentCache scrapbookCache = scrapbookCacheForUUID(scrapbookUuid);
        
        HashSet requiredContentAssets = requiredAssetsForPage(potentiallyOrphanedPage, scrapbookCache);
        HashSet remainingContentAssets = new HashSet();
        
        for (int index = 0; index < scrapbookPages.size(); ++index) {
            Dictionary pageInfo = (Dictionary) scrapbookPages.get(index);
            
            // Only pages with the same document UUID share a cache, so pages from other documents
            // are skipped.
            if (((String) pageInfo.objectForKey(ScrapbookPageDocumentUUID)).equals(scrapbookUuid)) {
                remainingContentAssets.addAll(requiredAssetsForPage(pageInfo, scrapbookCache));
            }
        }
        
        requiredContentAssets.removeAll(remainingContentAssets);
        
        Iterator iterator = requiredContentAssets.iterator();
        while (iterator.hasNext()) {
            URL nextRequiredAsset = (URL) iterator.next();
            // removeURL is given the remote form of each cache file URL, not the file URL itself.
            scrapbookCache.removeURL(remoteURLForCacheURL(nextRequiredAsset, scrapbookCache));
        }
    }

    /**
     * Merges the document's category terms into the page's own properties, scheme by scheme. With
     * both present, the result is the page dictionary itself, changed in place, with document
     * terms appended after page terms. It is the document dictionary when the page has none, and
     * null when both are null. Example: page {topic:[a]} and document {topic:[b], tag:[c]} give
     * {topic:[a,b], tag:[c]}.
     */
    private Dictionary combinedPropertiesFromPage(Dictionary pageProperties, Dictionary documentProperties) {
        Dictionary combinedProperties;
        
        if (pageProperties == null && documentProperties == null) {
            combinedProperties = null;
        }
        else {
            if (pageProperties == null) {
                combinedProperties = documentProperties;
            }
            else {
                combinedProperties = pageProperties;
                
                if (documentProperties != null) {
                    ArrayList schemes = documentProperties.allKeys();
                    for (int index = 0; index < schemes.size(); ++index) {
                        String scheme = (String) schemes.get(index);
                        
                        ArrayList scrapbookTerms = (ArrayList) pageProperties.objectForKey(scheme);
                        if (scrapbookTerms == null) scrapbookTerms = new ArrayList();
                        
                        ArrayList documentTerms = (ArrayList) documentProperties.objectForKey(scheme);
                        // A scheme with no document terms leaves the page's entry untouched.
                        if (documentTerms != null) {
                            scrapbookTerms.addAll(documentTerms);
                            
                            combinedProperties.setObject(scrapbookTerms, scheme);
                        }
                    }
                }
            }
        }
            
        return combinedProperties;
    }
    
    private String dataSourcePath() {
        return StringUtils.stringByAppendingPathComponent(scrapbookPath, "DataSource");
    }

    private String imageStorePath() {
        return StringUtils.stringByAppendingPathComponent(scrapbookPath, "ImageStore");
    }

    private String infoPath() {
        return StringUtils.stringByAppendingPathComponent(scrapbookPath, "Info");
    }

    private String paneManagementPath() {
        return StringUtils.stringByAppendingPathComponent(scrapbookPath, "PaneManagement");
    }

    private void postScrapbookChangeNotification() {
        NotificationCenter.postNotification(Scrapbook.ScrapbookChangeNotification, this);
    }

    /**
     * Groups the document's category entries into scheme to list of terms, skipping entries that
     * lack a scheme or a term. Returns null when the document has no categories, and an empty
     * Dictionary when none of them qualify.
     */
    private Dictionary propertiesForDocument(Document document) {
        Dictionary categoryProperties = null;
        
        ArrayList categories = document.categories();
        if (categories != null) {
            categoryProperties = new Dictionary();
            
            for (int index = 0; index < categories.size(); ++index) {
                Dictionary category = (Dictionary) categories.get(index);
                String scheme = (String) category.objectForKey("scheme");
                String term = (String) category.objectForKey("term");
                
                if (scheme != null && term != null) {
                    ArrayList terms = (ArrayList) categoryProperties.objectForKey(scheme);
                    
                    if (terms != null) {
                        terms.add(term);
                    }
                    else {
                        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList that later
                        // terms of the same scheme can be appended to.
                        terms = new ArrayList(Arrays.asList(term));
                    }
                    
                    categoryProperties.setObject(terms, scheme);
                }
            }
        }
        
        return categoryProperties;
    }

    private URL remoteURLForCacheURL(URL cacheURLForResource, DocumentCache cache) {
        URL baseCacheURL = URLUtils.URLWithString("http:///");
        String baseCachePath = cache.cacheURLForURL(baseCacheURL).getPath();
        return URLUtils.URLWithString(cacheURLForResource.getPath().substring(baseCachePath.length()), baseCacheURL);
    }

    /**
     * Lists the cache file URLs a page needs: its own URL and, when a manifest is present, the
     * manifest file plus the cache location of each URL it lists. The manifest's base is set to
     * its remote URL so relative entries resolve to remote URLs before they are mapped into the
     * cache.
     */
    private HashSet requiredAssetsForPage(Dictionary pageInfo, DocumentCache cache) {
        HashSet assets = new HashSet();
        
        URL pageCacheURL = (URL) pageInfo.objectForKey("URL");
        assets.add(pageCacheURL);
        
        URL manifestURL = (URL) pageInfo.objectForKey("Manifest");
        if (manifestURL != null) {
            assets.add(manifestURL);
            
            HTMLManifest manifest = (HTMLManifest) new HTMLManifest().initWithContentsOfURL(manifestURL);
            manifest.setBaseURL(remoteURLForCacheURL(manifestURL, cache));
            
            ArrayList manifestCacheURLs = manifest.cacheURLs();
            for (int index = 0; index < manifestCacheURLs.size(); ++index) {
                URL originalURL = (URL) manifestCacheURLs.get(index);
                URL cacheURL = cache.cacheURLForURL(originalURL);

                assets.add(cacheURL);
            }
        }
        
        return assets;
    }

    /**
     * Moves a cache URL from one cache to another by passing through the remote URL both caches
     * share.
     */
    private URL rewriteCacheURL(URL originalURL, DocumentCache originalCache,  DocumentCache newCache) {
        URL remoteURL = remoteURLForCacheURL(originalURL, originalCache);
        return newCache.cacheURLForURL(remoteURL);
    }

    private void rewritePagePaths() {
        // Reads each stored page URL; no path is rewritten yet.
        ArrayList pages = scrapbookPages();
        
        for (int index = 0; index < pages.size(); ++index) {
            Dictionary page = (Dictionary) pages.get(index);
            
            URL originalURL = (URL) page.objectForKey("URL");
        }
    }

    /**
     * Builds a new cache object of the class DocumentManager reports, rooted at the document's
     * folder under Content; nothing is shared between calls.
     */
    private DocumentCache scrapbookCacheForUUID(String scrapbookUuid) {
        String pathToScrapbook = cachePath() + scrapbookUuid;

        DocumentCache scrapbookCache = (DocumentCache) Helper.constructClass(DocumentManager.cacheClass());
        scrapbookCache.initWithPath(pathToScrapbook);

        return scrapbookCache;
    }

    /**
     * Writes the page list and the update date to their files; called after each mutation so that
     * the next initWithPath reloads the current state.
     */
    private void synchronize() {
        archiveRootObject(scrapbookPages, dataSourcePath());
        archiveRootObject(Dictionary.withObject(updatedDate(), "KGScrapbookUpdatedDate"), infoPath());
    }
    
    /**
     * Counterpart of archiveRootObject: returns the deserialized object, or null on any failure,
     * including a file that does not exist yet.
     */
    public static Object unarchiveObjectWithFile(String filename) {
        Object result;
        
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filename);
            BufferedInputStream inputBufferedStream = new BufferedInputStream(fileInputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputBufferedStream);
            
            result = objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            result = null;
        } finally {
            if (fileInputStream != null) try { fileInputStream.close(); } catch (Exception e) {}
        }
        
        return result;
    }

    /**
     * Inserts at index 0, the front of the scrapbook.
     */
    public void addPageNumber(int pageNumber, Document document) {
        insertPageNumber(pageNumber, document, 0);
    }
    
    /**
     * Empties the rendered image store and deletes the pane management folder, leaving the pages
     * and their cached content in place.
     */
    public void clearRenderState() {
        DocumentImageStore scrapbookImageStore = imageStore();
        scrapbookImageStore.removeAllImages();

        FileManager.removeItemAtPath(paneManagementPath());
    }

    /**
     * Rebuilds only when a mutation has marked the pages dirty or nothing has been built yet;
     * otherwise it returns the same instance.
     */
    public DocumentDataSource dataSource() {
        if (isDirty() || dataSourceCache == null) {
            setDataSourceCache((DictionaryDataSource) new DictionaryDataSource().initWithDictionaries(scrapbookPages()));
            setDirty(false);
        }
        
        return dataSourceCache;
    }

    DictionaryDataSource dataSourceCache() {
        return dataSourceCache;
    }

    public Document documentForIndex(int index) {
        Document result = null;
        
        // An index at or past the end gives null instead of throwing.
        if (index < scrapbookPages.size()) {
            Dictionary pageInfo = (Dictionary) scrapbookPages.get(index);
            result = DocumentManager.sharedManager().documentWithUuid((String) pageInfo.objectForKey(Scrapbook.ScrapbookPageDocumentUUID));
        }

        return result;
    }

    /**
     * Maps a scrapbook position back to the page number in its source document by looking up the
     * stored original URL in that document's data source; returns -1 for positions past the end.
     */
    public int documentPageNumberForIndex(int index) {
        int result = -1;
        
        if (index < scrapbookPages.size()) {
            Dictionary pageInfo = (Dictionary) scrapbookPages.get(index);
            Document document = DocumentManager.sharedManager().documentWithUuid((String) pageInfo.objectForKey(Scrapbook.ScrapbookPageDocumentUUID));
            URL scrapbookOriginalURL = (URL) pageInfo.objectForKey(Scrapbook.ScrapbookPageOriginalURL);

            result = document.dataSource().pageNumberForURL(scrapbookOriginalURL);
        }

        return result;
    }

    public void exchangePageAtIndex(int idx1, int idx2) {
        // Collections.swap throws on an out-of-range index before the date, dirty flag or files
        // change.
        Collections.swap(scrapbookPages, idx1, idx2);
        
        setUpdatedDate(new Date());
        setDirty(true);
        
        postScrapbookChangeNotification();
        synchronize();
    }

    /**
     * Creates a new store on each call, bound to the current data source so that its keys follow
     * the current page list.
     */
    public DocumentImageStore imageStore() {
        return (DocumentImageStore) new ScrapbookDiskImageStore().initWithPath(imageStorePath(), (DocumentExtendedDataSource) dataSource());
    }

    /**
     * Scans linearly for a page from the same document whose stored original URL equals the
     * document's URL for pageNumber, and returns its position or -1. insertPageNumber uses this to
     * keep a single copy of each source page.
     */
    public int indexForPageNumber(int pageNumber, Document document) {
        int index = 0;
        Iterator iterator = scrapbookPages.iterator();
        while (iterator.hasNext()) {
            Dictionary pageInfo = (Dictionary) iterator.next();
            
            String scrapbookUuid = (String) pageInfo.objectForKey(Scrapbook.ScrapbookPageDocumentUUID);
            if (scrapbookUuid.equals(document.uuid())) {
                URL documentURL = document.dataSource().urlForPageNumber(pageNumber);
                URL scrapbookOriginalURL = (URL) pageInfo.objectForKey(Scrapbook.ScrapbookPageOriginalURL);
                
                if (URLUtils.URLIsEqualToURL(documentURL, scrapbookOriginalURL)) {
                    return index;
                }
            }
            ++ index;
        }
        return -1;
    }

    protected Object init() {
        return this;
    }

    /**
     * A path that does not start with "/" is treated as a name and placed under KGScrapbooks in
     * the caches directory; an absolute path is used as is. Missing or unreadable files give an
     * empty page list and a null update date, so a new scrapbook needs no setup.
     */
    public Object initWithPath(String pathForScrapbook) {
        if (this != null) {
            if (!pathForScrapbook.startsWith("/")) {
                setScrapbookPath(StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), String.format("KGScrapbooks/%s", pathForScrapbook)));
            }
            else {
                setScrapbookPath(pathForScrapbook);
            }
            setScrapbookPages((ArrayList) unarchiveObjectWithFile(dataSourcePath()));
            
            if (scrapbookPages == null) {
                setScrapbookPages(new ArrayList());
            }
            
            Dictionary info = (Dictionary) unarchiveObjectWithFile(infoPath());
            if (info != null) {
                setUpdatedDate((Date) info.objectForKey("KGScrapbookUpdatedDate"));
            }

            
            rewritePagePaths();
        }
        
        return this;
    }

    /**
     * Inserts a copy of the page at scrapbookIndex unless indexForPageNumber already finds it, in
     * which case nothing changes. The assets are listed from the document's cache before URL and
     * Manifest are rewritten, because the copy loop needs the source file paths. After rewriting,
     * the page points into the scrapbook's cache and keeps its original URL under
     * ScrapbookPageOriginalURL for later matching.
     */
    public void insertPageNumber(int pageNumber, Document document, int scrapbookIndex) {
        int existingPosition = indexForPageNumber(pageNumber, document);
        
        if (existingPosition == -1) {
            String scrapbookUuid = document.uuid();
            
            Dictionary scrapbookPage = DictionaryDataSource.pageDictionaryForPageNumber(pageNumber, document.dataSource());
            scrapbookPage.setObject(scrapbookUuid, ScrapbookPageDocumentUUID);
            
            Dictionary combinedProperties = combinedPropertiesFromPage((Dictionary) scrapbookPage.objectForKey("Properties"), propertiesForDocument(document));
            if (combinedProperties != null) {
                scrapbookPage.setObject(combinedProperties, "Properties");
            }
            
            DocumentCache scrapbookCache = scrapbookCacheForUUID(scrapbookUuid);
            
            HashSet assets = requiredAssetsForPage(scrapbookPage, document.cache());

            URL originalCacheURL;
            URL rewrittenCacheURL;
            
            originalCacheURL = (URL) scrapbookPage.objectForKey("URL");
            rewrittenCacheURL = rewriteCacheURL(originalCacheURL, document.cache(), scrapbookCache);
            
            scrapbookPage.setObject(rewrittenCacheURL, "URL");
            scrapbookPage.setObject(originalCacheURL, ScrapbookPageOriginalURL);
            
            originalCacheURL = (URL) scrapbookPage.objectForKey("Manifest");
            if (originalCacheURL!= null) {
                rewrittenCacheURL = rewriteCacheURL(originalCacheURL, document.cache(), scrapbookCache);
                
                scrapbookPage.setObject(rewrittenCacheURL, "Manifest");
            }
            
            Iterator iterator = assets.iterator();
            while (iterator.hasNext()) {
                URL nextAssetURL = (URL) iterator.next();
                URL thisRemoteURL =  remoteURLForCacheURL(nextAssetURL, document.cache());
                
                // Each asset is copied from its file in the document cache into the scrapbook
                // cache under its remote URL.
                scrapbookCache.copyDataFromFile(nextAssetURL.getPath(), thisRemoteURL);
            }
            
            Dictionary originalLinkURLs = (Dictionary) scrapbookPage.objectForKey("Links");
            if (originalLinkURLs != null) {                        
                ArrayList linkIds = originalLinkURLs.allKeys();
                for (int index = 0; index < linkIds.size(); ++index) {
                    String nextLinkId = (String) linkIds.get(index);
                    
                    URL originalLinkURL = (URL) originalLinkURLs.objectForKey(nextLinkId);
                    // Only links to local files are moved into the scrapbook cache; other links
                    // keep their URLs. The Links dictionary is updated in place inside the page.
                    if(originalLinkURL.getProtocol().equals("file")) {
                        URL rewrittenLinkURL = rewriteCacheURL(originalLinkURL, document.cache(), scrapbookCache);
                        
                        originalLinkURLs.setObject(rewrittenLinkURL, nextLinkId);
                    }
                }
            }
            
            // List.add throws for an index beyond the current size, and by this point the assets
            // have already been copied.
            scrapbookPages.add(scrapbookIndex, scrapbookPage);
            
            setUpdatedDate(new Date());
            setDirty(true);
            
            postScrapbookChangeNotification();
            synchronize();
        }
    }

    boolean isDirty() {
        return dirty;
    }

    /**
     * Returns null unless the class itself declares DocumentPaneManagement. getInterfaces lists
     * only directly declared interfaces, so a class that inherits it from a superclass is
     * rejected. The manager is rooted at the scrapbook's PaneManagement folder.
     */
    public DocumentPaneManagement paneManagerWithClass(Class scrapbookPaneManagerClass) {
        DocumentPaneManagement result = null;

        if (Arrays.asList(scrapbookPaneManagerClass.getInterfaces()).contains(DocumentPaneManagement.class))	{
            result = (DocumentPaneManagement) Helper.constructClass(scrapbookPaneManagerClass);

            result.initWithPath(paneManagementPath());
        }

        return result;
    }

    /**
     * Indexes at or past the end are ignored. The page leaves the list and the change is saved
     * before clearDataForPage runs, so that method counts only the remaining pages when deciding
     * which assets are still shared.
     */
    public void removePageAtIndex(int scrapbookIndex) {
        if (scrapbookPages == null || scrapbookPages.size() == 0 || scrapbookIndex >= scrapbookPages.size()) return;
        
        Dictionary potentiallyOrphanedPage = (Dictionary) scrapbookPages.get(scrapbookIndex);
        
        scrapbookPages.remove(scrapbookIndex);
        
        setUpdatedDate(new Date());
        setDirty(true);
        
        postScrapbookChangeNotification();
        synchronize();

        clearDataForPage(potentiallyOrphanedPage);
    }

    ArrayList scrapbookPages() {
        return scrapbookPages;
    }

    String scrapbookPath() {
        return scrapbookPath;
    }

    void setDataSourceCache(DictionaryDataSource newCache) {
        dataSourceCache = newCache;
    }

    void setDirty(boolean newDirty) {
        dirty = newDirty;
    }

    void setScrapbookPages(ArrayList newScrapbookPages) {
        scrapbookPages = newScrapbookPages;
    }

    void setScrapbookPath(String newScrapbookPath) {
        scrapbookPath = newScrapbookPath;
    }

    void setUpdatedDate(Date newUpdatedDate) {
        updatedDate = newUpdatedDate;
    }

    public Date updatedDate() {
        return updatedDate;
    }
}

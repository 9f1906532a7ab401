package com.altero.pugpig.net;

import android.graphics.Bitmap;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DiskImageStore;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.net.auth.AuthCompletionHandler;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.AuthHelper;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.documenttype.DocumentTypeDelegate;
import com.altero.pugpig.net.documenttype.DocumentTypeManager;
import com.altero.pugpig.net.newsstand.AssetURLConnection;
import com.altero.pugpig.net.newsstand.Issue;
import com.altero.pugpig.net.newsstand.Library;
import com.altero.pugpig.net.newsstand.LibraryHelper;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.OperationQueue;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * One edition: what the editions feed says of it, and its download. Its content is kept by the
 * Library issue of the same name (the uuid), through a DocumentCache; the edition type's
 * DocumentTypeDelegate decides what to download and reads the result back as a data source.
 * <p>
 * States: 0 Download, 1 Update, 2 Authorising, 3 Downloading, 4 Processing, 5 Ready, 6 Clearing,
 * 7 Buy. A failed download goes back to 0 with previousDownloadFailed() true. Observers can watch
 * the keys "state", "downloadProgress" and "coverImage". Used on the main thread.
 */
public class Document implements Observable {
    /** Posted with the document as object and the page's URL under "url" when a page arrives. */
    public static String PageUpdatedNotification = "KGDocumentPageUpdatedNotification";

    /** Covers are loaded no larger than this; (-1, -1) means full size. */
    public static Size coverImageSizeLimit = new Size(256, 256);

    DocumentCache cache;

    private final ObservationManager observationManager = new ObservationManager(this);
    private String uuid;
    private String name;
    private String description;
    private String author;
    private URL coverImageURL;
    private URL sourceURL;
    private String sourceType;
    private boolean requiresAuthorisation;
    /** Header fields an authorisation granted for the downloads of this run; not saved. */
    private Dictionary credentials;
    private Date updatedDate;
    private Date issueDate;
    private Date lastDownloadedDate;
    private ArrayList categories;
    private ArrayList links;
    private boolean draft;
    private int state;
    private boolean downloadFailed;
    private boolean previousDownloadFailed;
    private boolean coverModified;
    private boolean coverLoading;
    private boolean dirty;
    private String filePath;
    private float downloadProgress;
    private int numberOfDownloadingAssets;
    private final HashSet<String> requestedURLs = new HashSet<String>();
    private Issue issue;
    private DocumentTypeDelegate typeDelegate;
    private DocumentDataSource dataSourceCache;
    private DocumentImageStore imageStore;
    private OperationQueue downloadQueue;

    // Initialisers

    public Object initWithUuid(String uuid, Date issueDate) {
        if (uuid == null)
            return null;
        this.uuid = uuid;
        this.issueDate = issueDate;
        dirty = true;
        initIssue();
        return this;
    }

    /**
     * Reads a document saved by synchronize(). Null if the file is missing or unreadable.
     */
    public Object initWithContentsOfFile(String path) {
        Dictionary dict = Dictionary.withContentsOfFile(path);
        if (dict == null || dict.objectForKey("uuid") == null)
            return null;
        uuid = (String) dict.objectForKey("uuid");
        name = (String) dict.objectForKey("name");
        description = (String) dict.objectForKey("description");
        author = (String) dict.objectForKey("author");
        coverImageURL = URLUtils.URLWithString((String) dict.objectForKey("coverImageURL"));
        sourceURL = URLUtils.URLWithString((String) dict.objectForKey("sourceURL"));
        sourceType = (String) dict.objectForKey("sourceType");
        requiresAuthorisation = Boolean.TRUE.equals(dict.objectForKey("requiresAuthorisation"));
        updatedDate = (Date) dict.objectForKey("updatedDate");
        issueDate = (Date) dict.objectForKey("issueDate");
        lastDownloadedDate = (Date) dict.objectForKey("lastDownloadedDate");
        categories = (ArrayList) dict.objectForKey("categories");
        links = (ArrayList) dict.objectForKey("links");
        draft = Boolean.TRUE.equals(dict.objectForKey("draft"));
        downloadFailed = Boolean.TRUE.equals(dict.objectForKey("downloadFailed"));
        coverModified = Boolean.TRUE.equals(dict.objectForKey("coverModified"));
        Object savedState = dict.objectForKey("state");
        state = savedState instanceof Number ? ((Number) savedState).intValue() : 0;
        filePath = path;
        initIssue();
        return this;
    }

    /**
     * Writes the document to its file if anything changed since the last write.
     */
    public void synchronize() {
        if (!dirty || filePath == null)
            return;
        Dictionary dict = new Dictionary();
        dict.setObject(uuid, "uuid");
        dict.setObject(name, "name");
        dict.setObject(description, "description");
        dict.setObject(author, "author");
        dict.setURLString(coverImageURL, "coverImageURL");
        dict.setURLString(sourceURL, "sourceURL");
        dict.setObject(sourceType, "sourceType");
        dict.setBool(requiresAuthorisation, "requiresAuthorisation");
        dict.setObject(updatedDate, "updatedDate");
        dict.setObject(issueDate, "issueDate");
        dict.setObject(lastDownloadedDate, "lastDownloadedDate");
        dict.setObject(categories, "categories");
        dict.setObject(links, "links");
        dict.setBool(draft, "draft");
        dict.setBool(downloadFailed, "downloadFailed");
        dict.setBool(coverModified, "coverModified");
        dict.setObject(state, "state");
        if (dict.writeToFile(filePath))
            dirty = false;
    }

    // Properties

    public String uuid() { return uuid; }

    /**
     * The uuid made safe as a file name.
     */
    public String uniqueName() { return Library.fileNameForName(uuid); }

    public String name() { return name; }
    public void setName(String name) { this.name = name; dirty = true; }
    public String description() { return description; }
    public void setDescription(String description) { this.description = description; dirty = true; }
    public String author() { return author; }
    public void setAuthor(String author) { this.author = author; dirty = true; }
    public Date updatedDate() { return updatedDate; }
    public void setUpdatedDate(Date updatedDate) { this.updatedDate = updatedDate; dirty = true; }
    public Date issueDate() { return issueDate; }
    public void setIssueDate(Date issueDate) { this.issueDate = issueDate; dirty = true; }
    public Date lastDownloadedDate() { return lastDownloadedDate; }
    public boolean draft() { return draft; }
    public void setDraft(boolean draft) { this.draft = draft; dirty = true; }
    public ArrayList links() { return links; }
    public void setLinks(ArrayList links) { this.links = links; dirty = true; }
    public String filePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; dirty = true; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    /**
     * A list of Dictionary, each with the category's "scheme" and "term".
     */
    public ArrayList categories() { return categories; }
    public void setCategories(ArrayList categories) { this.categories = categories; dirty = true; }

    /**
     * The term of the first category of that scheme, or null.
     */
    public String categoryWithScheme(String scheme) {
        for (int i = 0; categories != null && i < categories.size(); i++) {
            Dictionary category = (Dictionary) categories.get(i);
            if (scheme.equals(category.objectForKey("scheme")))
                return (String) category.objectForKey("term");
        }
        return null;
    }

    public URL sourceURL() { return sourceURL; }
    public String sourceType() { return sourceType; }

    /**
     * A new source or type drops the type delegate, so the next download uses the new type.
     */
    public void setSourceURL(URL url, String type, boolean requiresAuthorisation) {
        if (!URLUtils.URLIsEqualToURL(url, sourceURL) || type == null || !type.equals(sourceType)) {
            typeDelegate = null;
            dataSourceCache = null;
        }
        sourceURL = url;
        sourceType = type;
        this.requiresAuthorisation = requiresAuthorisation;
        dirty = true;
    }

    public boolean requiresAuthorisation() { return requiresAuthorisation; }

    /**
     * True when any registered Authorisation says the uuid was bought.
     */
    public boolean isPurchased() {
        ArrayList providers = DocumentManager.sharedManager().authProviders();
        for (int i = 0; i < providers.size(); i++) {
            if (((Authorisation) providers.get(i)).hasPurchasedProductIdentifier(uuid))
                return true;
        }
        return false;
    }

    public int state() { return state; }

    public void setState(int state) {
        if (this.state != state) {
            willChangeValueForKey("state");
            this.state = state;
            dirty = true;
            didChangeValueForKey("state");
        }
    }

    public float downloadProgress() { return downloadProgress; }

    public void setDownloadProgress(float downloadProgress) {
        willChangeValueForKey("downloadProgress");
        this.downloadProgress = downloadProgress;
        didChangeValueForKey("downloadProgress");
    }

    public boolean previousDownloadFailed() { return previousDownloadFailed; }

    public void setDownloadFailed(boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
        dirty = true;
    }

    public int numberOfDownloadingAssets() { return numberOfDownloadingAssets; }

    // Issue and cache

    public Issue issue() { return issue; }

    /**
     * Joins the document to its Library issue, adding the issue if it is gone.
     */
    public void initIssue() {
        issue = Library.sharedLibrary().addIssueWithName(uuid);
        cache = null;
        dataSourceCache = null;
        imageStore = null;
    }

    public void checkIssueStatus() {
        if (issue == null || Library.sharedLibrary().issueWithName(uuid) != issue)
            initIssue();
    }

    public DocumentCache cache() {
        if (cache == null) {
            cache = (DocumentCache) Helper.constructClass(DocumentManager.cacheClass());
            cache.initWithPath(issue.contentURL().getPath());
        }
        return cache;
    }

    /**
     * A folder for the document's own files (cover, download progress, page images).
     */
    public String configurationPath() {
        String path = StringUtils.stringByAppendingPathComponent(issue.contentURL().getPath(), "Configuration");
        FileManager.createDirectoryAtPath(path, true);
        return path;
    }

    /**
     * A Ready document whose content has gone from the cache goes back to Download.
     */
    public void checkCacheStatus() {
        if (state == 5 && (sourceURL == null || !FileManager.fileExistsAtPath(cache().filePathForURL(sourceURL))))
            setState(0);
    }

    /**
     * Deletes the downloaded content; the document then goes back to Download.
     */
    public void clearContent() {
        dataSourceCache = null;
        lastDownloadedDate = null;
        dirty = true;
        DocumentManager.sharedManager().clearIssue(issue);
    }

    public void clearRenderState() {
        dataSourceCache = null;
        if (imageStore != null)
            imageStore.removeAllImages();
    }

    // Content

    private DocumentTypeDelegate typeDelegate() {
        if (typeDelegate == null && sourceType != null)
            typeDelegate = DocumentTypeManager.sharedManager().delegateForType(sourceType);
        return typeDelegate;
    }

    /**
     * The pages of the downloaded edition, read by its type; null before the source is here.
     */
    public DocumentDataSource dataSource() {
        if (dataSourceCache == null && sourceURL != null && typeDelegate() != null
                && FileManager.fileExistsAtPath(cache().filePathForURL(sourceURL)))
            dataSourceCache = typeDelegate.dataSourceForDocument(this);
        return dataSourceCache;
    }

    public void setDataSourceCache(DocumentDataSource dataSource) { dataSourceCache = dataSource; }

    public DocumentImageStore imageStore() {
        if (imageStore == null)
            imageStore = (DocumentImageStore) new DiskImageStore().initWithPath(
                    StringUtils.stringByAppendingPathComponent(configurationPath(), "Images"));
        return imageStore;
    }

    // Cover

    public void setCoverImageURL(URL url) {
        if (!URLUtils.URLIsEqualToURL(url, coverImageURL)) {
            coverImageURL = url;
            coverModified = true;
            dirty = true;
        }
    }

    public void setCoverModified(boolean coverModified) { this.coverModified = coverModified; }

    private String coverPath() { return StringUtils.stringByAppendingPathComponent(configurationPath(), "cover"); }

    public Bitmap coverImage() { return coverImage(coverImageSizeLimit); }

    /**
     * The cover as last fetched, or null. A missing or changed cover is fetched in the background,
     * and observers of "coverImage" hear when it has arrived.
     */
    public Bitmap coverImage(Size size) {
        String path = coverPath();
        if ((coverModified || !FileManager.fileExistsAtPath(path)) && coverImageURL != null)
            loadCoverImage(path);
        return FileManager.fileExistsAtPath(path) ? BitmapUtils.loadScaledBitmap(path, size) : null;
    }

    private synchronized void loadCoverImage(final String path) {
        if (coverLoading)
            return;
        coverLoading = true;
        URLRequest request = new URLRequest(coverImageURL);
        DocumentManager.sharedManager().willSendRequest(request);
        new AsynchronousDownloader().initWithRequest(request, new AsynchronousDownloadCompletionHandler() {
            public void run(URLResponse response, byte[] data, Exception error) {
                coverLoading = false;
                if (error != null || data == null) {
                    Helper.Log("Cover %s: %s", coverImageURL, error);
                    return;
                }
                if (DataUtils.writeToFile(data, path)) {
                    setCoverModified(false);
                    dirty = true;
                    willChangeValueForKey("coverImage");
                    didChangeValueForKey("coverImage");
                }
            }
        });
    }

    // Download

    /**
     * Downloads the edition when it is free. One that needs authorisation goes to Buy unless a
     * provider says it was bought; it then waits in Authorising for that provider's credentials,
     * which go with each of its downloads. Refused credentials send it back to Buy.
     */
    public void authoriseAndDownload() {
        if (state == 2 || state == 3 || state == 4)
            return;
        if (!requiresAuthorisation) {
            download();
            return;
        }
        Authorisation provider = null;
        ArrayList providers = DocumentManager.sharedManager().authProviders();
        for (int i = 0; provider == null && i < providers.size(); i++) {
            if (((Authorisation) providers.get(i)).hasPurchasedProductIdentifier(uuid))
                provider = (Authorisation) providers.get(i);
        }
        if (provider == null) {
            setState(7);
            return;
        }
        setState(2);
        provider.requestCredentialsForProductIdentifier(uuid, new AuthCompletionHandler() {
            public void run(Dictionary credentials, AuthError error) {
                if (error != null) {
                    setState(7);
                    AuthHelper.displayAuthError(error);
                    return;
                }
                Document.this.credentials = credentials;
                download();
            }
        });
    }

    private void download() {
        if (sourceURL == null || typeDelegate() == null) {
            Helper.Log("No source or no handler for type %s of %s", sourceType, uuid);
            setDownloadFailed(true);
            previousDownloadFailed = true;
            setState(0);
            return;
        }
        checkIssueStatus();
        cache().credentials = credentials;
        previousDownloadFailed = downloadFailed;
        setDownloadFailed(false);
        requestedURLs.clear();
        dataSourceCache = null;
        setDownloadProgress(0.0f);
        setState(3);
        typeDelegate.documentReset(this);
        downloadURL(sourceURL, null);
        synchronize();
    }

    /**
     * Restarts a download that an earlier run of the program left unfinished, asking again for
     * the credentials of one that needs authorisation.
     */
    public void resumeDownloads() {
        if ((state == 2 || state == 3 || state == 4) && numberOfDownloadingAssets == 0) {
            setState(0);
            authoriseAndDownload();
        }
    }

    public boolean downloadURL(URL url) { return downloadURL(url, null); }

    /**
     * Queues url for download into the cache, once per download run. The type delegate hears of it
     * when it is done, with info. Returns false if url is null or already queued in this run.
     */
    public boolean downloadURL(URL url, final Dictionary info) {
        if (url == null || !requestedURLs.add(url.toString()))
            return false;
        ++numberOfDownloadingAssets;
        LibraryHelper.scheduleConnection(new AssetURLConnection(url, info, issue, new RunnableWith<AssetURLConnection>() {
            public void run(final AssetURLConnection connection) {
                // The cache keeps its file on a 304 (Not Modified): the file's date tells.
                final Date stored = cache().lastModifiedDateForURL(connection.URL());
                cache().downloadURL(connection.URL(), new RunnableWith<Boolean>() {
                    public void run(Boolean success) {
                        connection.finished();
                        boolean notModified = stored.getTime() != 0 && stored.equals(cache().lastModifiedDateForURL(connection.URL()));
                        didFinishDownloading(connection, success, notModified ? 304 : 200);
                    }
                });
            }
        }));
        return true;
    }

    private void didFinishDownloading(AssetURLConnection connection, boolean success, int statusCode) {
        URL url = connection.URL();
        --numberOfDownloadingAssets;
        boolean isSource = URLUtils.URLIsEqualToURL(url, sourceURL) && connection.userInfo() == null;
        boolean stored = FileManager.fileExistsAtPath(cache().filePathForURL(url));
        if (!success || !stored) {
            setDownloadFailed(true);
            DocumentManager.sharedManager().connectionDidFailWithError(connection, new IOException("Download failed: " + url));
        } else {
            Dictionary headers = cache().headerFieldsForURL(url);
            URLResponse response = headers != null ? new URLResponse(url, statusCode, headers) : null;
            if (isSource)
                typeDelegate.documentDidFinishDownloadingSourceURL(this, url, response, connection.userInfo());
            else
                typeDelegate.documentDidFinishDownloadingAssetURL(this, url, response, connection.userInfo());
        }
        if (numberOfDownloadingAssets == 0) {
            setState(4);
            // Runs after the unzips the type delegate queued.
            queueDownloadOperation(new Runnable() {
                public void run() {
                    Dispatch.mainQueue().post(new Runnable() {
                        public void run() {
                            NotificationCenter.postNotification(Issue.DownloadCompletedNotification, issue);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs operation on the document's background queue, one operation at a time.
     */
    public void queueDownloadOperation(Runnable operation) {
        if (downloadQueue == null)
            downloadQueue = new OperationQueue();
        downloadQueue.addOperation(operation);
    }

    /**
     * All downloads and their processing are over: the document is Ready, or back to Download if
     * any part failed.
     */
    public void downloadCompleteNotification() {
        if (state != 4)
            return;
        if (downloadFailed) {
            previousDownloadFailed = true;
            setState(0);
        } else {
            lastDownloadedDate = new Date();
            dataSourceCache = null;
            setDownloadProgress(1.0f);
            setState(5);
        }
        synchronize();
    }

    /**
     * Called on the main thread as each page's file arrives.
     */
    public void sendPageUpdateNotificationForURL(URL url) {
        NotificationCenter.postNotification(PageUpdatedNotification, this, Dictionary.withObject(url, "url"));
    }

    // Observable

    @Override
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        observationManager.addObserver(observer, keyPath, options, context);
    }

    @Override
    public void removeObserver(Object observer, String keyPath) {
        observationManager.removeObserver(observer, keyPath);
    }

    @Override
    public void willChangeValueForKey(String key) {
        observationManager.willChangeValueForKey(key);
    }

    @Override
    public void didChangeValueForKey(String key) {
        observationManager.didChangeValueForKey(key);
    }
}

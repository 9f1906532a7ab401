/*
 * Keeps the shared, on-disk list of documents, ordered newest issue date first, and merges OPDS
 * feeds into it: a fetched feed is parsed, each entry with a supported acquisition link becomes or
 * updates a document, and deleted or surplus documents are removed. The list is optionally capped
 * by maximumDocuments, and any insert or cap change trims from the oldest end. Removing a document
 * queues its issue on clearIssueList, where a background thread started by init deletes the cached
 * files and then, on the main queue, drops the issue from the library and resets the document.
 * Optional download-delegate hooks are looked up by reflection and fall back to defaults when
 * absent.
 */
package com.altero.pugpig.net;

import android.os.Build;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.OPDSEntry;
import com.altero.pugpig.container.OPDSFeed;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.documenttype.DocumentTypeManager;
import com.altero.pugpig.net.newsstand.AssetURLConnection;
import com.altero.pugpig.net.newsstand.Issue;
import com.altero.pugpig.net.newsstand.Library;
import com.altero.pugpig.util.ConditionLock;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class DocumentManager {
	
	/**
	 * Posted after a fetched feed has been merged, with the parsed OPDSFeed as the notification
	 * object.
	 */
	public static String OPDSChangedNotification = "OPDSChangedNotification";

	private static DocumentManager StaticSharedManager = null;
	private static Class StaticCacheClass = null;
	private static boolean StaticUseCacheAge = false;
	
	/**
	 * The first call fixes the class to FileURLCache when none was set, so setCacheClass has no
	 * effect once this has run.
	 */
	public static Class cacheClass()
	{
		if(StaticCacheClass == null)
			StaticCacheClass = FileURLCache.class;
		return StaticCacheClass;
	}
	
	
    /**
     * Only the first assignment is kept; later calls, and any call after cacheClass() has
     * defaulted, are ignored.
     */
    public static void setCacheClass(Class cacheClass)
    {
    	if(StaticCacheClass == null)
    		StaticCacheClass = cacheClass;
    }
	
	
    public static void setUseCacheAge(boolean useCacheAge)
    {
    	StaticUseCacheAge = useCacheAge;
    }
	
	
	/**
	 * init() stores the first initialised instance in StaticSharedManager, so this returns that
	 * instance.
	 */
	public static DocumentManager sharedManager()
	{
		if(StaticSharedManager == null)
			new DocumentManager().init();
		return StaticSharedManager;
	}

	
	public static boolean useCacheAge() { return StaticUseCacheAge; }


	protected String docDirectory;
	/**
	 * Ordered by issue date, newest first; addDocument and removeOldDocuments depend on this
	 * order.
	 */
	protected ArrayList<Document> documents;
	protected ArrayList authProviders;
	/**
	 * Balanced by startNetworkActivity/endNetworkActivity; the activity indicator shows while it
	 * is above zero.
	 */
	protected int networkActivityCount;
	/**
	 * Zero means no cap on the number of documents.
	 */
	protected int maximumDocuments;
	protected String userAgent;
	protected Object downloadDelegate;
	
	// Clearing issues
	protected ArrayList clearIssueList;
	/**
	 * Index of the next entry in clearIssueList for the worker thread; entries before it are
	 * deleted from disk but still await main-queue cleanup.
	 */
	protected int clearIssueOffset;
	/**
	 * Guards clearIssueList and clearIssueOffset across the worker thread, the main queue and
	 * callers.
	 */
	protected ConditionLock clearIssueLock;

	/**
	 * Delegate methods resolved in setDownloadDelegate; each is null when the delegate lacks it.
	 */
	private Method willSendRequest;
	private Method connectionDidFailWithError;
	private Method shouldDisplayError;
	private Method willScheduleDownloadFromQueue;

	
    public void addAuthorisation(Authorisation authProvider)
    {
    	authProviders.add(authProvider);
    }
	
	
	/**
	 * Counts leading documents whose issue date is not older than doc's, so equal dates insert
	 * after existing ones. Example: dates [Mar, Feb, Jan] and a new Feb give pos 2. A position at
	 * or beyond a nonzero cap would be trimmed at once, so the document is rejected and false is
	 * returned.
	 */
	boolean addDocument(Document doc)
	{
		boolean ok = false;
		int pos = 0;
		for(int ii = 0; ii < documents.size(); ++ii)
		{
			Document onedoc = documents.get(ii);
			if(onedoc.issueDate().compareTo(doc.issueDate()) != -1)  // if onedoc is not older than doc
				++pos;
			else
				break;
		}
		
		if(maximumDocuments == 0 || pos < maximumDocuments)
		{
			documents.add(pos, doc);
			removeOldDocuments();
			ok = true;
		}
		return ok;
	}
	
	
	/**
	 * Takes the first supported type that has a buy link (requires authorisation) or else a plain
	 * acquisition link; with no such link, or when the list rejects a new document, null is
	 * returned. The issue date falls back from issued to published to updated.
	 */
	public Document addDocumentFromOPDSEntry(OPDSEntry entry, boolean startDownload)
	{
		Document doc = null;
		String name = entry.title();
		String description = entry.summary();
		String author = entry.author();
		URL coverImageURL = entry.imageLink();
		Date updatedDate = entry.updatedDate();
		ArrayList categories = entry.attributesForNodeFromQuery("atom:category");
		ArrayList links = entry.attributesForNodeFromQuery("atom:link");
		boolean draft = entry.draft();
		Date issuedDate = entry.issuedDate();
		if(issuedDate == null)
			issuedDate = entry.publishedDate();
		if(issuedDate == null)
			issuedDate = updatedDate;
		String uniqueId = entry.uniqueId();
		ArrayList types = supportedTypes();
		for(int ii = 0; ii < types.size(); ++ii)
		{
			String type = (String)types.get(ii);
			URL acquisitionLink;
			boolean requiresAuthorisation;

			if((acquisitionLink = entry.acquisitionBuyLinkOfType(type)) != null)
				requiresAuthorisation = true;
			else if((acquisitionLink = entry.acquisitionLinkOfType(type)) != null)
				requiresAuthorisation = false;
			else
				continue;

			doc = addDocumentWithUuid(uniqueId, issuedDate);
			if(doc != null)
			{
				// Compares the stored date before setIssueDate overwrites it; a document just
				// created with issuedDate compares equal, so this is false.
				boolean forceReload = (doc.issueDate() != null && doc.issueDate().compareTo(issuedDate) != 0);
				doc.setName(name);
				doc.setDescription(description);
				doc.setAuthor(author);
				doc.setCoverImageURL(coverImageURL);
				doc.setSourceURL(acquisitionLink, type, requiresAuthorisation);
				doc.setUpdatedDate(updatedDate);
				doc.setIssueDate(issuedDate);
				doc.setCategories(categories);
				doc.setLinks(links);
				doc.setDraft(draft);
				doc.synchronize();
				
				// If the issue date changed, move the document to the correct place in the list
				if(forceReload)
				{
					// Removing and re-adding puts the document back at its sorted position for the
					// new date.
					documents().remove(doc);
					addDocument(doc);
				}
			}
			// Only the first matching type is used, whether or not a document was produced.
			break;
		}
		
		return doc;
	}
	
	
	/**
	 * An existing document is returned unchanged; otherwise a new one gets a file path named by
	 * its uniqueName inside docDirectory.
	 */
	public Document addDocumentWithUuid(String uuid, Date issuedDate)
	{
		Document doc = documentWithUuid(uuid);
		if(doc == null)
		{
			doc = (Document)new Document().initWithUuid(uuid, issuedDate);
			if(doc != null)
			{
				doc.setFilePath(StringUtils.stringByAppendingPathComponent(docDirectory, doc.uniqueName()));
				if(!addDocument(doc))
				{
					// The rejected document is marked clean and dropped, so null tells the caller
					// the list was full.
					doc.setDirty(false);
					doc = null;
				}
			}
		}
		
		return doc;
	}
	

	public int addDocumentsFromOPDSFeed(OPDSFeed feed)
	{
		return addDocumentsFromOPDSFeed(feed, true, false);
	}
	
	@Deprecated
	public int addDocumentsFromOPDSFeed(OPDSFeed feed, boolean startDownload)
	{
		return addDocumentsFromOPDSFeed(feed, startDownload, false);
	}
	
	/**
	 * Returns the count of newly created documents only. Updated documents lose content downloaded
	 * before the entry's validity date, and new ones download at once when startDownload is set
	 * and they are free or already purchased.
	 */
	public int addDocumentsFromOPDSFeed(OPDSFeed feed, boolean startDownload, boolean removeOthers)
	{
		ArrayList docsInFeed = new ArrayList();
		int newDocs = 0;
		for(int ii = 0; ii < feed.numberOfEntries(); ++ii)
		{
			OPDSEntry entry = feed.entryAtIndex(ii);
			if(entry.deletedEntry())
			{
				Document doc = documentWithUuid(entry.deletedUniqueId());
				if(doc != null)
					removeDocument(doc);
			}
			else
			{
				// Checked before addDocumentFromOPDSEntry, which would create the document and
				// make it look existing.
				boolean docExists = (documentWithUuid(entry.uniqueId()) != null);
				Document doc = addDocumentFromOPDSEntry(entry, startDownload);
				if(doc != null)
				{
					docsInFeed.add(doc);
					if(docExists)
					{
						// For a document that already exists, clear content downloaded before the validity date
						Date validityDate = entry.validityDate();
						if(doc.lastDownloadedDate() != null && validityDate != null)
						{
							// Check the validity date
							if(doc.lastDownloadedDate().before(validityDate))
								doc.clearContent();
						}
					}
					else
					{
						++newDocs;
						if(startDownload && (!doc.requiresAuthorisation() || doc.isPurchased()))
							doc.authoriseAndDownload();
					}
				}
			}
		}
		
		// If we have requested to clear the existing documents, remove documents not in the feed
		if(removeOthers && docsInFeed.size() > 0)
		{
			// Walks backwards because removeDocument shrinks documents during the loop.
			for(int ii = documents.size(); ii > 0; --ii)
			{
				Document doc = documents.get(ii - 1);
				if(!docsInFeed.contains(doc))
					removeDocument(doc);
			}
		}
		
		return newDocs;
	}

	
	public void addDocumentsFromOPDSFeedURL(URL url, RunnableWith<Integer> completionHandler)
	{
		addDocumentsFromOPDSFeedURL(url, true, false, completionHandler);
	}
	
	@Deprecated
	public void addDocumentsFromOPDSFeedURL(URL url, boolean startDownload, RunnableWith<Integer> completionHandler)
	{
		addDocumentsFromOPDSFeedURL(url, startDownload, false, completionHandler);
	}
	
	/**
	 * The request gets the user agent and delegate hook first; the callback always ends the
	 * network activity and always calls the completion, passing 0 on error or missing data.
	 */
	public void addDocumentsFromOPDSFeedURL(final URL feedURL,
			                                boolean startDownload,
			                                boolean removeOthers,
			                                final RunnableWith<Integer> completionHandler)
	{
		final URL finalSaveUrl = feedURL;
		final RunnableWith<Integer> finalSaveCompletion = completionHandler;
		final boolean finalSaveStartDownload = startDownload;
		final boolean finalSaveRemoveOthers = removeOthers;
		URLRequest request = new URLRequest(feedURL);
		
		willSendRequest(request);
		
		startNetworkActivity();
		new AsynchronousDownloader().initWithRequest(request, new AsynchronousDownloadCompletionHandler() {
			@Override
			public void run(URLResponse response, byte[] data, Exception error)
			{
				int newDocs = 0;
				DocumentManager.this.endNetworkActivity();
				if(error != null)
					Helper.Log("OPDS %s: %s", finalSaveUrl.toString(), error);
				else if(data != null)
				{
					OPDSFeed feed = (OPDSFeed)new OPDSFeed().initWithData(data);
					URL baseURL = response.URL();
					// The base URL comes from the response, or the request URL when the response
					// reports none.
					if(baseURL == null)
						baseURL = finalSaveUrl;
					feed.setBaseURL(baseURL);
					newDocs = DocumentManager.this.addDocumentsFromOPDSFeed(feed, finalSaveStartDownload, finalSaveRemoveOthers);
					NotificationCenter.postNotification(OPDSChangedNotification, feed);
				}
				if(finalSaveCompletion != null)
					finalSaveCompletion.run(newDocs);
			}
		});
	}

	
	/**
	 * Loads each file in docDirectory as a document, keeping only those whose uniqueName equals
	 * the file name; addDocument sorts them and applies the cap.
	 */
	void addExistingDocs()
	{
		ArrayList files = FileManager.contentsOfDirectoryAtPath(docDirectory);
		for(int ii = 0; ii < files.size(); ++ii)
		{
			String filename = (String)files.get(ii);
			String path = StringUtils.stringByAppendingPathComponent(docDirectory, filename);
			Document doc = (Document)new Document().initWithContentsOfFile(path);
			if(doc != null && doc.uniqueName().equals(filename))
				addDocument(doc);
		}
	}
	
	
	ArrayList authProviders() { return authProviders; }

	
	/**
	 * Adds the issue once and wakes the worker thread waiting in clearIssueThread.
	 */
	void clearIssue(Issue issue)
	{
		clearIssueLock.lock();
		if(!clearIssueList.contains(issue))
		{
			clearIssueList.add(issue);
			clearIssueLock.signalAll();
		}
		clearIssueLock.unlock();
	}

	
	ArrayList clearIssueList() { return clearIssueList; }
	ConditionLock clearIssueLock() { return clearIssueLock; }
	int clearIssueOffset() { return clearIssueOffset; }

	
	/**
	 * Runs forever on the thread started by init. The lock is released while files are deleted,
	 * and the entry stays in the list until the main-queue task removes it, so clearingIssue stays
	 * true and clearIssue does not queue it again meanwhile.
	 */
	void clearIssueThread()
	{
		while(true)
		{
			// Wait for an issue to appear in the list
			clearIssueLock.lock();
			// Sleeps while every listed issue has been handed out, i.e. the offset has reached the
			// end.
			while(clearIssueOffset >= clearIssueList.size())
				clearIssueLock.await();
			final Issue issue = (Issue)clearIssueList.get(clearIssueOffset);
			clearIssueLock.unlock();
			
			// Remove the content from the cache
			ArrayList cacheContent = FileManager.contentsOfDirectoryAtURL(issue.contentURL());
			if(cacheContent != null)
			{
				for(int ii = 0; ii < cacheContent.size(); ++ii)
					FileManager.removeItemAtURL((URL)cacheContent.get(ii));
			}
			
			clearIssueLock.lock();
			++clearIssueOffset;
			clearIssueLock.unlock();
			
			// Remove the issue from the library and reset the document
			Dispatch.mainQueue().post(new Runnable() {
				@Override
				public void run() {
					String issueName = issue.name();
					Library lib = Library.sharedLibrary();
					if(lib.issueWithName(issueName) != null)
					{
						lib.removeIssue(issue);
						Document doc = documentWithUuid(issueName);
						if(doc != null)
						{
							doc.initIssue();
							doc.setState(0);
						}
					}
					
					// Remove this entry from the cleanup list
					clearIssueLock.lock();
					int index = clearIssueList.indexOf(issue);
					if(index != -1)
					{
						clearIssueList.remove(index);
						// Keeps the offset on the next unhandled entry. Example: list [A, B],
						// offset 2; removing A at index 0 leaves [B] with offset 1.
						if(index < clearIssueOffset)
							--clearIssueOffset;
						clearIssueLock.signalAll();
					}
					clearIssueLock.unlock();
				}
			});
		}
	}
	
	
	/**
	 * Queues library issues that have no document, or whose document is in state 6, the state
	 * removeDocument sets.
	 */
	void clearOrphanedIssues()
	{
		ArrayList issues = Library.sharedLibrary().issues();
		for(int ii = 0; ii < issues.size(); ++ii)
		{
			Issue issue = (Issue)issues.get(ii);
			Document doc = documentWithUuid(issue.name());
			if(doc == null || doc.state() == 6)
				clearIssue(issue);
		}
	}
	
	
	public void clearRenderState()
	{
		ArrayList docs = documents();
		for(int ii = 0; ii < docs.size(); ++ii)
			((Document)docs.get(ii)).clearRenderState();
	}

	
	boolean clearingIssue(Issue issue)
	{
		clearIssueLock.lock();
		boolean result = clearIssueList.contains(issue);
		clearIssueLock.unlock();
		return result;
	}

	
	/**
	 * Returns the delegate's answer, or false when there is no delegate or it lacks the method.
	 */
	boolean connectionDidFailWithError(AssetURLConnection connection, Exception error)
	{
		if(downloadDelegate != null && connectionDidFailWithError != null)
			return ((Boolean)Dispatch.invokeMethod(connectionDidFailWithError, downloadDelegate, connection, error)).booleanValue();
		else
			return false;
	}
	
	
	public Document currentlyReadingDocument()
	{
		Document doc = null;
		Library lib = Library.sharedLibrary();
		Issue issue = lib.currentlyReadingIssue();
		if(issue != null)
			doc = documentWithUuid(issue.name());
		return doc;
	}
	
	
	String docDirectory() { return docDirectory; }

	
	/**
	 * Linear search returning the first match, or null.
	 */
	Document documentWithUniqueName(String uniqueName)
	{
		Document doc = null;
		for(int ii = 0; ii < documents.size(); ++ii)
		{
			doc = documents.get(ii);
			if(doc.uniqueName().equals(uniqueName))
				return doc;
		}
		return null;
	}

	
	public Document documentWithUuid(String uuid)
	{
		Document doc = null;
		for(int ii = 0; ii < documents.size(); ++ii)
		{
			doc = documents.get(ii);
			if(doc.uuid().equals(uuid))
				return doc;
		}
		return null;
	}
	
   public ArrayList<Document> documents() { return documents; }
   
   
   /**
    * Called by name through NotificationCenter; init registers it for
    * Issue.DownloadCompletedNotification.
    */
   void downloadCompletedNotification(Notification note)
   {
	   Issue issue = (Issue)note.object();
	   Document doc = documentWithUuid(issue.name());
	   if(doc != null)
		   doc.downloadCompleteNotification();
   }

   
   public Object downloadDelegate() { return downloadDelegate; }
   
   
   /**
    * Index 0 holds the newest issue; it is downloaded only in state 0 and when free or purchased.
    */
   public void downloadMostRecentDocument()
   {
	   Document doc = documents.size() != 0 ? documents.get(0) : null; 
	   if(doc != null && doc.state() == 0)
	   {
		   if(!doc.requiresAuthorisation() || doc.isPurchased())
			   doc.authoriseAndDownload();
	   }
   }

   
   void endNetworkActivity()
   {
	   if(--networkActivityCount == 0)
		   Application.setNetworkActivityIndicatorVisible(false);
   }

   
	/**
	 * The first instance initialised becomes the shared manager. The lock and list are set before
	 * the worker thread starts, and the thread runs before addExistingDocs and clearOrphanedIssues
	 * so their clearIssue calls are served.
	 */
	public Object init()
	{
		if(this != null)
		{
			if(StaticSharedManager == null)
				StaticSharedManager = this;

			String docDir = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(),
					                                                  "KGDocuments");
			FileManager.createDirectoryAtPath(docDir, true);
			setDocDirectory(docDir);
		
			setDocuments(new ArrayList());
			setAuthProviders(new ArrayList());
		
			setClearIssueLock(new ConditionLock());
			setClearIssueList(new ArrayList());
			setClearIssueOffset(0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					clearIssueThread();					
				}
			}).start();
		
			setUserAgent(String.format("PugpigNetwork %s, %s (%s %s, Android %d)", "2.7.2", Application.versionName(), Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT));
		
			NotificationCenter.addObserver(this, "downloadCompletedNotification", Issue.DownloadCompletedNotification, null);
		
			addExistingDocs();
			clearOrphanedIssues();
		}
		return this;
	}
	
	
	public int maximumDocuments() { return maximumDocuments; }

	
	/**
	 * Because the list is newest first, the first document in state 5 is the newest one in that
	 * state.
	 */
	public Document mostRecentDownloadedDocument()
	{
		ArrayList docs = documents();
		for(int ii = 0; ii < docs.size(); ++ii)
		{
			Document doc = (Document)docs.get(ii);
			if(doc.state() == 5)
				return doc;
		}
		return null;
	}
	
	
	int networkActivityCount() { return networkActivityCount; }

	
	public void removeAllDocuments()
	{
		// Iterates a clone because removeDocument removes from documents.
		ArrayList docsCopy = (ArrayList)documents.clone();
		for(int ii = 0; ii < docsCopy.size(); ++ii)
			removeDocument((Document)docsCopy.get(ii));
	}
	

	/**
	 * Deletes the document's file, marks it state 6, drops it from the list, then queues its issue
	 * for cache clearing.
	 */
	public void removeDocument(Document document)
	{
		Document doc = document;
		FileManager.removeItemAtPath(doc.filePath());
		doc.setFilePath(null);
		doc.setState(6);
		doc.setCoverModified(false);
		doc.setDirty(false);
		documents.remove(doc);
		clearIssue(doc.issue());
	}
	
	
	/**
	 * Removes from the tail until the size equals the cap. Example: cap 2, size 4 removes indexes
	 * 3 then 2.
	 */
	void removeOldDocuments()
	{
		// Requires array to be sorted in date descending order when called
		if(maximumDocuments != 0)
		{
			for(int ii = documents.size(); ii > maximumDocuments; --ii)
			{
				Document doc = documents.get(ii - 1);
				removeDocument(doc);
			}
		}
	}
	
	
	public void resumeDownloads()
	{
		for(int ii = 0; ii < documents.size(); ++ii)
			documents.get(ii).resumeDownloads();
	}

	
	void setAuthProviders(ArrayList authProviders) { this.authProviders = authProviders; }

	
	void setClearIssueList(ArrayList clearIssueList) { this.clearIssueList = clearIssueList; }
	void setClearIssueLock(ConditionLock clearIssueLock) { this.clearIssueLock = clearIssueLock; }
	void setClearIssueOffset(int clearIssueOffset) { this.clearIssueOffset = clearIssueOffset; }
	
	
	/**
	 * Releases the previous document's data-source cache, checks the new document's issue status,
	 * and records its issue in the library; null clears the current issue.
	 */
	public void setCurrentlyReadingDocument(Document document)
	{
		Document curDoc = currentlyReadingDocument();
		if(document != curDoc)
		{
			if(curDoc != null)
				curDoc.setDataSourceCache(null);
			if(document != null)
				document.checkIssueStatus();
			Issue issue = (document != null)? document.issue() : null;
			Library.sharedLibrary().setCurrentlyReadingIssue(issue);
		}
	}


	void setDocDirectory(String docDirectory)
	{
		this.docDirectory = docDirectory;
	}
	

	void setDocuments(ArrayList documents)
	{
		this.documents = documents;
	}
	
	
	/**
	 * A missing method raises NoSuchMethodError, caught to leave that hook null; the call sites
	 * then return their defaults (false, true, or nothing).
	 */
	public void setDownloadDelegate(Object delegate)
	{
		downloadDelegate = delegate;
		if(delegate == null)
		{
			willSendRequest = null;
			connectionDidFailWithError = null;
			shouldDisplayError = null;
			willScheduleDownloadFromQueue = null;
			return;
		}
		
        try {
        	willSendRequest = Dispatch.method(downloadDelegate.getClass(), "willSendRequest", URLRequest.class, false);
        } catch(java.lang.NoSuchMethodError err) {
        	willSendRequest = null;
        }
        
        try {
        	connectionDidFailWithError = Dispatch.method(downloadDelegate.getClass(), "connectionDidFailWithError", new Class[] { AssetURLConnection.class, Exception.class });
        } catch(java.lang.NoSuchMethodError err) {
        	connectionDidFailWithError = null;
        }
        
        try {
        	shouldDisplayError = Dispatch.method(downloadDelegate.getClass(), "shouldDisplayError", new Class[] { Exception.class, String.class, String.class });
        } catch(java.lang.NoSuchMethodError err) {
        	shouldDisplayError = null;
        }
        
        try {
        	willScheduleDownloadFromQueue = Dispatch.method(downloadDelegate.getClass(), "willScheduleDownloadFromQueue", new Class[] { ArrayList.class });
        } catch(java.lang.NoSuchMethodError err) {
        	willScheduleDownloadFromQueue = null;
        }
	}

	
	/**
	 * Trims only when the value changes; lowering the cap removes the oldest documents at once.
	 */
	public void setMaximumDocuments(int maximumDocuments)
	{
		if(this.maximumDocuments != maximumDocuments)
		{
			this.maximumDocuments = maximumDocuments;
			removeOldDocuments();
		}
	}
	
	
	void setNetworkActivityCount(int networkActivityCount) { this.networkActivityCount = networkActivityCount; }


	public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
	
	
	/**
	 * Without a delegate hook, errors are displayed by default.
	 */
	boolean shouldDisplayError(Exception error, String title, String message)
	{
		if(downloadDelegate != null && shouldDisplayError != null)
			return ((Boolean)Dispatch.invokeMethod(shouldDisplayError, downloadDelegate, error, title, message)).booleanValue();
		else
			return true;
	}

	
	void startNetworkActivity()
	{
		if(networkActivityCount++ == 0)
			Application.setNetworkActivityIndicatorVisible(true);
	}


	public ArrayList supportedTypes()
	{
		return DocumentTypeManager.sharedManager().registeredTypes();
	}
	
	
	public String userAgent()
	{
		return userAgent;
	}
	
	
    public void willScheduleDownloadFromQueue(ArrayList queue)
    {
    	if(downloadDelegate != null && willScheduleDownloadFromQueue != null)
    		Dispatch.invokeMethod(willScheduleDownloadFromQueue, downloadDelegate, queue);
    }

    
	/**
	 * Sets the User-Agent header, then lets the delegate adjust the request.
	 */
	void willSendRequest(URLRequest request)
	{
		if(userAgent != null)
			request.setHTTPHeaderField("User-Agent", userAgent);
		
		if(downloadDelegate != null && willSendRequest != null)
			Dispatch.invokeMethod(willSendRequest, downloadDelegate, request);
	}
}

package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;

import org.w3c.dom.Node;

public class AtomFeedDocumentType extends HTMLManifestDocumentType {
	/**
	 * Runs when the class loads and maps "application/atom+xml" to this class. The first
	 * registration for a type wins, so an earlier one for the same type keeps it.
	 */
	private static boolean registered = DocumentTypeManager.sharedManager().registerClass(AtomFeedDocumentType.class, "application/atom+xml");

/** @ignore */
	protected Dictionary enclosureURLs;
	protected float totalEnclosureSizeDownloaded;
	protected boolean unzipError;

/** Ensures the AtomFeedDocumentType delegate class is linked into the application. */
	public static void register() {}

	protected Object init() {
		return super.init();
	}
	
	private Dictionary enclosureURLs() { return enclosureURLs; }
	private void setEnclosureURLs(Dictionary enclosureURLs) {
		this.enclosureURLs = enclosureURLs;
	}
	private float totalEnclosureSizeDownloaded() { return totalEnclosureSizeDownloaded; }
	private void setTotalEnclosureSizeDownloaded(float totalEnclosureSizeDownloaded) {
		this.totalEnclosureSizeDownloaded = totalEnclosureSizeDownloaded;
	}
	private boolean unzipError() { return unzipError; }
	private void setUnzipError(boolean unzipError) {
		this.unzipError = unzipError;
	}


	//Returns YES if at least one enclosure URL was found for the entry
/** @ignore */
	private static boolean addContentEnclosuresForEntry(AtomEntry entry, Document document, Date modifiedSinceDate, Dictionary sizeHash, LinkedHashSet<String> urls) {
		// Only zip enclosures are matched. An entry whose enclosures are all of other types falls
		// back to manifest and HTML downloads.
		String queryString = "atom:link[@rel='enclosure' and @type='application/zip']";
		boolean success = false;
		
		AtomFeed parent = entry.feed();
		Node[] candidateEnclosures = parent.nodesFromQuery(queryString, entry.node());
		if (candidateEnclosures == null || candidateEnclosures.length == 0) {
			success = false;
		} else {
			// Each enclosure with an href is added under its URL string. The LinkedHashSet keeps
			// feed order and drops URLs already collected.
			for (Node ent : candidateEnclosures) {
				URL enclosureURL = parent.urlFromQuery("@href", ent);
				if (enclosureURL != null) {
					boolean skipDownload = false;
					
					//See if we should only download the enclosure if it's newer than the updated date
					if (document.previousDownloadFailed() == false) {
						// Skip when the cached copy is as new as or newer than the entry's updated
						// date. After a failed download, this check is bypassed and everything is
						// fetched again.
						Date documentLastModified = document.cache().lastModifiedDateForURL(enclosureURL);
						if (modifiedSinceDate != null && documentLastModified != null
								&& documentLastModified.compareTo(modifiedSinceDate) != -1) {
							skipDownload = true;
						}
					}
					
					// A skipped enclosure adds nothing to sizeHash or urls, so it carries no
					// weight in progress.
					if (skipDownload == false) {
						//We add the enclosure size to the hash so that we can show a more
						//accurate estimation of download progress later.
						int size = StringUtils.stringIntegerValue(parent.stringFromQuery("@length", ent));
						String enclosureURLStr = enclosureURL.toString();
						sizeHash.setObject(size, enclosureURLStr);
						urls.add(enclosureURLStr);
					}
					// Set even when skipped, so an up-to-date entry is not re-fetched as HTML.
					success = true;
				} else {
					Helper.Log("Enclosure URL not found for entry in %s", parent.baseURL().toString());
				}
			}
		}
		
		return success;
	}
	
/** @ignore */
	private boolean downloadURL(URL url, Document document, Date modifiedSinceDate) {
		if (modifiedSinceDate == null) {
			return document.downloadURL(url);
		} else {
			// Returns false both when the cached copy is current and when the download itself
			// reports failure.
			boolean skipDownload = false;
			if (url != null && document.previousDownloadFailed() == false) {
				Date cacheLastModified = document.cache().lastModifiedDateForURL(url);
				if (cacheLastModified != null
							&& cacheLastModified.compareTo(modifiedSinceDate) != -1) {
					skipDownload = true;
				}
			}
			if (skipDownload)
				return false;
			else
				return document.downloadURL(url, Dictionary.withObject(modifiedSinceDate, "ModifiedDate"));
		}
	}
	

/** @ignore */
	private static boolean isEnclosureURL(final URL URL, URLResponse response) {
		// The extension check is case-insensitive. With a null response, only the ".zip" extension
		// counts.
		boolean isZipURL = false;
		String ext = URLUtils.URLPathExtension(URL);
		if (ext != null) ext = ext.toLowerCase();
		final String mimeType = response != null ? response.MIMEType() : null;
		if ((mimeType != null && mimeType.startsWith("application/zip"))
			|| (ext != null && ext.equals("zip"))) {
			isZipURL = true;
		}
		return isZipURL;
	}
/** @ignore */
	private void persistTotalDownloadedForDocument(Document document) {
		// Persists the running total so documentDidReceivePartOfURL can restore it when its map
		// has been dropped.
		String file = StringUtils.stringByAppendingPathComponent(document.configurationPath(), "KGDownloadProgress");
		DataUtils.writeToFile(DataUtils.dataWithFloat(totalEnclosureSizeDownloaded), file);
	}
/** @ignore */
	private void retrieveTotalDownloadedForDocument(Document document) {
		String file = StringUtils.stringByAppendingPathComponent(document.configurationPath(), "KGDownloadProgress");
		byte[] data = DataUtils.dataWithContentsOfFile(file);
		totalEnclosureSizeDownloaded = DataUtils.floatFromData(data);
	}

	
/** Parses data as an Atom feed XML document.<p>
 * Called by Document as needed but can be called directly too. Returns a DocumentDataSource for directly accessing the Atom feed. 
 * @param document	Document containing the Atom feed resource
 * @return A DocumentDataSource for the Atom feed
 */
	public DocumentDataSource dataSourceForDocument(Document document) {
		DocumentDataSource dataSource = null;
		final URL sourceURL = document.sourceURL();
		final URL cacheURL = document.cache().cacheURLForURL(sourceURL);
		// Parses the cached copy of the source, not a fresh download.
		AtomFeed containerProxy = (AtomFeed) new AtomFeed().initWithContentsOfURL(cacheURL);
		dataSource = (DocumentDataSource) new AtomFeedDataSource().initWithFeed(containerProxy);
		return dataSource;
	}	
	
/** Perform any post-processing required for a downloaded asset URL.
 * Enclosure URLs update the download progress for that part of the overall bundle and are unzipped in the background.
 * Other URLs are passed to the superclass and get their last modified date updated.
 * @param document	Document containing the asset resources
 * @param finalSrcURL	URL for the asset, eg a single enclosure
 * @param urlResponse	Response for the asset download
 * @param info	Download information for the asset
 * @return true if the asset was handled successfully, otherwise false
 */
	public boolean documentDidFinishDownloadingAssetURL(final Document document, final URL finalSrcURL, URLResponse urlResponse, final Dictionary info) {
		boolean success = true;
		
		if (isEnclosureURL(finalSrcURL, urlResponse)) {
			if (info != null) {
				// Reports the full fraction while this enclosure is still in the map. Its fraction
				// then moves into the total and the entry is removed, so it is never counted
				// twice.
				documentDidReceivePartOfURL(document, finalSrcURL, info, 1.0f);
				totalEnclosureSizeDownloaded += info.floatForKey("fractionalSize");
				persistTotalDownloadedForDocument(document);
				
				enclosureURLs().removeObjectForKey(finalSrcURL.getPath());
				// Once complete, the map is dropped. The next partial report recreates it and
				// reloads the persisted total.
				if (document.downloadProgress() >= 1.0f) {
					setEnclosureURLs(null);
				}
			}
			
			// A non-empty file means a new zip arrived. After unzipping, it is replaced by an
			// empty marker, so size 0 means nothing new.
			if (FileManager.fileSize(document.cache().filePathForURL(finalSrcURL)) > 0) { //Only unzip if there's an update
				document.queueDownloadOperation(new Runnable() {
					public void run() {
						if (document.cache().unzipURL(finalSrcURL, document)) {
							document.cache().setData(new byte[0], finalSrcURL);  //Store a small dummy file to mark the update as downloaded
						} else {
							// Stays set until documentReset.
							setUnzipError(true);
							// Unzip failed so delete the ZIP
							document.cache().removeURL(finalSrcURL);
						}
					}
				});
			}
		}
		else {
			success = super.documentDidFinishDownloadingAssetURL(document, finalSrcURL, urlResponse, info);
			if (success && info != null) {
				//Update the last modified date
				Date modified = (Date) info.objectForKey("ModifiedDate");
				// Records the entry's updated date so later feed downloads compare against it.
				document.cache().setLastModifiedDate(modified, finalSrcURL);
			}
		}
		return success;
	}
	
	
/** Called from Document just after source URL has been downloaded.<p>
	1) Parse the downloaded Atom feed.<p>
	2) For each Atom entry collect its enclosures unless they are not newer than the entry's updated date.<p>
	3) If the entry has no enclosure then download its manifest and alternate HTML version.<p>
	4) Download the collected enclosures.<p>
	5) Keep track of the total size of the enclosures to download so that we can report an accurate progress.<p>
 * @param document	Document containing the Atom feed resource
 * @param finalSrcURL	URL for the Atom feed source
 * @param urlResponse	Response for the source download
 * @param info	Download information for the source
 * @return true
 */
	public boolean documentDidFinishDownloadingSourceURL(Document document, URL finalSrcURL, URLResponse urlResponse, Dictionary info) {
		// Progress state is rebuilt for each feed download.
		setTotalEnclosureSizeDownloaded(0f);
		setEnclosureURLs(new Dictionary());
		
		final byte[] data = document.cache().dataForURL(finalSrcURL);
		AtomFeed feed = (AtomFeed) new AtomFeed().initWithData(data);
		feed.setBaseURL(finalSrcURL);
		
		Dictionary sizeHash = new Dictionary();
		LinkedHashSet<String> urls = new LinkedHashSet<String>();
		
		//Iterate over the Atom entries, getting the HTML or enclosures for each entry
		for (int i=0; i<feed.numberOfEntries(); i++) {
			final AtomEntry entry = feed.entryAtIndex(i);
			final Date updated = entry.updatedDate();
			//Try to get an enclosure
			if (addContentEnclosuresForEntry(entry, document, updated, sizeHash, urls) == false) {
				//Failed to get an enclosure so get HTML
				// Download the manifest
				final URL manifestURL = entry.relatedLinkOfType("text/cache-manifest");
				if (manifestURL != null) {
					if (downloadURL(manifestURL, document, updated)) {
						// Counts only manifests actually downloaded, not skipped ones.
						super.setManifestCount(super.manifestCount() + 1);
					}
				}
				
				// Download the HTML
				final URL htmlURL = entry.alternateLink();
				
				if (htmlURL == null) {
					Helper.Log("Source URL not found for entry in %s", (finalSrcURL == null ? "(null)" : finalSrcURL.toString()));
					document.setDownloadFailed(true);
				}
				if (downloadURL(htmlURL, document, updated)) {
					super.setPageCount(super.pageCount() + 1);
				}
			}
		}

		// Each enclosure's weight is its length over the total. For example, lengths 300 and 100
		// give fractions 0.75 and 0.25, summing to 1.0.
		if (sizeHash.count() != 0) {
			float totalDownloadSize = 0.0f;
			for (String thisURLStr:urls) {
				final Number size = (Number) sizeHash.objectForKey(thisURLStr);
				if (size != null) {
					totalDownloadSize += size.intValue();
				}
			}
			
			//Iterate over the saved urls and download them
			for (String thisURLStr:urls) {
				final URL zipURL = URLUtils.URLWithString(thisURLStr);
				Number size = (Number) sizeHash.objectForKey(thisURLStr);
				
				int sizeValue = 0;
				if (size != null) { sizeValue = size.intValue(); }
				
				Dictionary zipInfo = new Dictionary();
				// Avoids dividing by zero when every length is 0. In that case, no fractionalSize
				// is stored.
				if (totalDownloadSize > 0.0f) {
					zipInfo.setFloat(sizeValue / totalDownloadSize, "fractionalSize");
				}
				document.downloadURL(zipURL, zipInfo);
			}
			// Persists the total just reset to 0, so a value from an earlier run is not restored.
			persistTotalDownloadedForDocument(document);		
		}
		
		return true;
	}

	/** Used to report download progress of Document download to delegates 
	 * @param document Current document
	 * @param finalSrcUrl Part of current document downloaded
	 * @param info	Download information for document 
	 * @param progress Download progress as a fraction of the overall progress 
	 */
	public void documentDidReceivePartOfURL(Document document, URL finalSrcUrl, Dictionary info, float progress) {
		// Non-enclosure parts and parts without info do not affect progress here.
		if (info != null && isEnclosureURL(finalSrcUrl, null)) {
			if (enclosureURLs() == null) {
				setEnclosureURLs(new Dictionary());
				retrieveTotalDownloadedForDocument(document);
			}
			
			float fraction = info.floatForKey("fractionalSize");
			// Keyed by URL path, matching the removal in documentDidFinishDownloadingAssetURL.
			enclosureURLs.setFloat(fraction*progress, finalSrcUrl.getPath());
			
			float totalDownloaded = totalEnclosureSizeDownloaded;
			ArrayList keys = enclosureURLs.allKeys();
			
			for (int i = 0; i < keys.size(); i++) {
				String key = (String)keys.get(i);
				final Number downloadProgress = (Number) enclosureURLs.objectForKey(key);
				totalDownloaded += downloadProgress.floatValue();
			}
			
			// Progress only ever increases.
			if (totalDownloaded > document.downloadProgress()) {
				document.setDownloadProgress(totalDownloaded);
			}
		}
	}
	
	
	/** Called from Document -reset when document is reset
	 * @param document Current document */
	public void documentReset(Document document) {
		super.documentReset(document);
		setUnzipError(false);
	}
}

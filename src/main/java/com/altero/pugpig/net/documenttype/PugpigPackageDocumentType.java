/*
 * Downloads a document described by an XML package whose parts each carry a size and a source URL,
 * then exposes the unzipped result as an Atom feed data source. When the package file finishes,
 * each part is queued with the share of total progress it carries. The partial and finished
 * callbacks add these shares into the document's progress. Finished shares build up in
 * totalDownloaded, which is written to a file under the document's configuration path and reloaded
 * when the in-flight map is missing. Each finished non-empty part is unzipped on the document's
 * download queue; a failed unzip stops dataSourceForDocument from reading the feed until
 * documentReset clears the flag.
 */
package com.altero.pugpig.net.documenttype;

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
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class PugpigPackageDocumentType implements DocumentTypeDelegate {

	/**
	 * Maps the application/pugpigpkg+xml MIME type to this class when the class is initialised.
	 */
	private static boolean registered = DocumentTypeManager.sharedManager().
			registerClass(PugpigPackageDocumentType.class, "application/pugpigpkg+xml");

	/**
	 * In-flight progress share of each part, keyed by URL path; finished parts are removed and
	 * their share moved into totalDownloaded.
	 */
	protected Dictionary fractionForURLs;
	protected float totalDownloaded;
	/**
	 * Set when a part fails to unzip, and read when building the data source.
	 */
	protected boolean unzipError;


	/**
	 * Parses the cached copy of url with url as the base, so relative addresses in queries resolve
	 * against it.
	 */
	private XMLDOMParser XMLDOMParserFromURL(URL url, Document forDocument) {
		byte[] myData = forDocument.cache().dataForURL(url);
		XMLDOMParser parser = (XMLDOMParser) new XMLDOMParser().initWithData(myData);
		parser.setBaseURL(url);

		return parser;
	}

	private Dictionary fractionForURLs() {
		return fractionForURLs;  }

	/**
	 * Stores totalDownloaded as a float in the KGDownloadProgress file, where
	 * retrieveTotalDownloadedForDocument reads it back.
	 */
	private void persistTotalDownloadedForDocument(Document document) {
		String persisted = StringUtils.stringByAppendingPathComponent(document.configurationPath(), "KGDownloadProgress");
		byte[] persistedData = DataUtils.dataWithFloat(totalDownloaded);
		DataUtils.writeToFile(persistedData, persisted);
	}

	private void retrieveTotalDownloadedForDocument(Document document) {
		String persisted = StringUtils.stringByAppendingPathComponent(document.configurationPath(), "KGDownloadProgress");
		byte[] persistedData = DataUtils.dataWithContentsOfFile(persisted);
		totalDownloaded = DataUtils.floatFromData(persistedData);
	}

	private void setFractionForURLs(Dictionary newValue) {
		fractionForURLs = newValue; }

	private void setTotalDownloaded(float newValue) {
		totalDownloaded = newValue; }

	private void setUnzipError(boolean newValue) {
		unzipError = newValue;  }

	private float totalDownloaded() {
		return totalDownloaded;  }

	private boolean unzipError() {
		return unzipError;  }

	@Override
	public DocumentDataSource dataSourceForDocument(Document forDocument) {
		URL sourceURL = forDocument.sourceURL();
		// The package's root attribute names the feed, whose cached copy is read; after an unzip
		// error no feed URL is looked up.
		URL rootURL = !unzipError() ? XMLDOMParserFromURL(sourceURL, forDocument).urlFromQuery("/package/@root") : null;
		URL feedURL = rootURL != null ? forDocument.cache().cacheURLForURL(rootURL) : null;

		AtomFeed atomFeed = (AtomFeed) new AtomFeed().initWithContentsOfURL(feedURL);

		// An empty feed is only logged when unzipping has not failed.
		if (!unzipError() && atomFeed.numberOfEntries() == 0)
			Helper.Log("Package feed malformed: root url = %s", rootURL != null ? rootURL.toString() : "(unknown)");

		return (DocumentDataSource)new AtomFeedDataSource().initWithFeed(atomFeed);
	}

	@Override
	public boolean documentDidFinishDownloadingAssetURL(final Document 	finalDocument,
															 final URL 				finalSrcUrl,
															 URLResponse		response,
															 Dictionary 		userInfo)
	{

		// Reporting the part as fully received first puts its share in the in-flight map, then the
		// share moves into totalDownloaded and the entry is removed, so it is not counted twice; a
		// 0.25 part goes from 0.25 in the map to 0.25 in the total.
		if (userInfo != null) {																			 // Was downloading.
			documentDidReceivePartOfURL(finalDocument, finalSrcUrl, userInfo, 1.0f);
			totalDownloaded += userInfo.floatForKey("fractionalSize");
			persistTotalDownloadedForDocument(finalDocument);
			fractionForURLs.removeObjectForKey(finalSrcUrl.getPath());

			// Once the whole package is done the map is dropped; a later partial callback
			// recreates it and reloads the persisted total.
			if (finalDocument.downloadProgress() >= 1.0f) {
				setFractionForURLs(null);
			}
		}

		// Only non-empty cached parts are unzipped; the work runs later on the document's download
		// queue, which is why the document and URL are final.
		if (FileManager.fileSize(finalDocument.cache().filePathForURL(finalSrcUrl)) > 0) {

			finalDocument.queueDownloadOperation(new Runnable() {
				@Override
				public void run() {
					if (finalDocument.cache().unzipURL(finalSrcUrl, finalDocument)) {
						// Keep an empty entry for the unzipped package.
						finalDocument.cache().setData(new byte[0], finalSrcUrl);
					} else {
						// A failed part is removed from the cache and flagged, so the data source
						// skips the feed.
						setUnzipError(true);
						finalDocument.cache().removeURL(finalSrcUrl);
					}
				}
			});

		}

		return true;
	}

	@Override
	public boolean documentDidFinishDownloadingSourceURL(Document		forDocument,
														 URL		srcUrl,
														 URLResponse	response,
														 Dictionary	userInfo)
	{
		XMLDOMParser parser = XMLDOMParserFromURL(srcUrl, forDocument);
		Node nodes [] = parser.nodesFromQuery("/package/part");

		// A new package download starts the completed share at zero and saves it, so an earlier
		// total is not reloaded.
		setTotalDownloaded(0.0f);
		persistTotalDownloadedForDocument(forDocument);
		setFractionForURLs(new Dictionary());

		if (nodes != null && nodes != null) {
			float totalSize = 0;
			int i, sz;

			for (i = 0, sz = nodes.length; i < sz; i++) {
				Node node = nodes[i];
				// Sizes 100 and 300 give fractions 0.25 and 0.75. If every size is 0, the
				// parts share the progress equally.
				totalSize += StringUtils.stringIntegerValue(parser.stringFromQuery("@size", node));
			}

			for (i = 0; i < nodes.length; i++) {
				Node node = nodes[i];
				float size = StringUtils.stringIntegerValue(parser.stringFromQuery("@size", node));

				Dictionary someUserInfo = new Dictionary();
				// Each part's fractionalSize travels in its userInfo and comes back in the
				// progress callbacks.
				someUserInfo.setFloat(totalSize > 0 ? size / totalSize : 1.0f / nodes.length, "fractionalSize");

				URL sourceURL = parser.urlFromQuery("@src", node);

				forDocument.downloadURL(sourceURL, someUserInfo);

			}
		}

		return true;
	}

	@Override
	public void documentDidReceivePartOfURL(Document		forDocument,
												URL		url,
												Dictionary	userInfo,
												float		percent)
	{
		// The package file itself and downloads without userInfo carry no share, so they do not
		// move progress.
		if (URLUtils.URLIsEqualToURL(url, forDocument.sourceURL()) ||
				userInfo == null) {
			return;
		}

		// A missing map means a new instance or a finished package, so the saved completed total
		// is reloaded first.
		if (fractionForURLs == null) {
			setFractionForURLs(new Dictionary());
			retrieveTotalDownloadedForDocument(forDocument);
		}

		float fractionalSize = userInfo.floatForKey("fractionalSize");
		fractionForURLs.setFloat(fractionalSize * percent, url.getPath());

		// Progress is the completed shares plus each in-flight part's share times its percent, and
		// is only ever raised.
		float totalProgress = totalDownloaded;

		ArrayList allValues = fractionForURLs.allKeys();

		for (int  i = 0, sz = allValues.size(); i < sz; i++)  {
			totalProgress += ((Number) fractionForURLs.objectForKey((String) allValues.get(i))).floatValue();

		}
		if (totalProgress > forDocument.downloadProgress()) {
			forDocument.setDownloadProgress(totalProgress);
		}
	}

	@Override
	public void documentReset(Document forDocument) {
		// Only the unzip flag is cleared; totalDownloaded and the map are reset when the package
		// file finishes downloading.
		setUnzipError(false);
	}

	protected Object init() { return this; }

	public static void register() { }
}

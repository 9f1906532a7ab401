/*
 * Drives the download of a document whose source is an HTML cache manifest, and estimates its
 * progress. When the source manifest arrives, the URLs it lists are queued, and the number the
 * document accepts becomes pageCount. Each finished asset is classed as a manifest or an HTML
 * page, first by MIME type and then by file extension. A nested manifest queues its own assets,
 * and an HTML page has its declared manifest queued. The callbacks share the counters and the
 * downloadGeneratingUrls set, which feed the progress estimate, and documentReset clears all of
 * them.
 */
package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.HTMLManifest;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.HTMLManifestDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class HTMLManifestDocumentType implements DocumentTypeDelegate {

	/**
	 * Runs when the class is initialised and maps the text/cache-manifest MIME type to this class
	 * in the shared DocumentTypeManager; the flag itself is not read here.
	 */
	private static boolean registered = DocumentTypeManager.sharedManager().
			registerClass(HTMLManifestDocumentType.class, "text/cache-manifest");

	/**
	 * Number of assets the document accepted from the source manifest.
	 */
	protected int pageCount;
	/**
	 * Number of assets the document accepted from nested manifests.
	 */
	protected int assetCount;
	/**
	 * Number of nested manifests queued from HTML pages.
	 */
	protected int manifestCount;

	/**
	 * manifestsReceived counts nested manifests already expanded, and totalReceived counts every
	 * finished asset; both feed the progress estimate.
	 */
	protected int manifestsReceived;
	protected int totalReceived;
	/**
	 * Highest progress reported so far, so the value given to the document never goes down.
	 */
	protected float lastProgress;

	/**
	 * URL strings of manifests already expanded and HTML pages already handled; a URL in this set
	 * is not queued again, which stops a manifest being expanded twice.
	 */
	protected HashSet<Serializable> downloadGeneratingUrls;

	// Only uses an HTML manifest if it is declared near the top of the HTML.

	private float calculateProgressWithAssetsRemaining(int assetsRemaining) {

		// Without a source page count, progress is finished assets over finished plus
		// still-downloading ones; otherwise the expected total is the pages plus, for each queued
		// manifest, the manifest itself and its estimated assets.
		float totalProgress;

		if (pageCount == 0) {
			// totalReceived is incremented before this is called, so the divisor is at least 1.
			int totalKnownAssets = totalReceived + assetsRemaining;
			totalProgress = (float)totalReceived / (float)(totalKnownAssets);
		} else {

			// Until a manifest has been received, guess 10 assets per manifest.
			float invPageProgressFactor = manifestCount != 0 ? (1 + (manifestsReceived != 0 ? (float)assetCount / (float)manifestsReceived : 10.0f)) : 1.0f;
			// Example: pageCount 4 and manifestCount 2 with no manifest received give a factor of
			// 11 and totalAssets of 26, so 13 finished assets report 0.5.
			float totalAssets = pageCount + manifestCount * invPageProgressFactor;
			totalProgress = (float)totalReceived / totalAssets;
			// The estimate can fall short of the real count, so the ratio is capped at 1.
			if (totalProgress > 1.0f) {
				totalProgress = 1.0f;
			}

		}

		if (totalProgress > lastProgress) {
			lastProgress = totalProgress;
		}

		return lastProgress;
	}

	/**
	 * Parses the cached manifest body and queues each listed URL that is not in
	 * downloadGeneratingUrls, returning how many downloads the document accepted; a manifest
	 * already in the set returns 0 without being read.
	 */
	private int downloadAssetsForManifestURL(URL manifestURL, Document forDocument) {
		int assetCountForManifest = 0;

		if ( !downloadGeneratingUrls.contains(manifestURL.toString())) {
			downloadGeneratingUrls.add(manifestURL.toString());

			byte[] manifestData = forDocument.cache().dataForURL(manifestURL);
			HTMLManifest manifest = (HTMLManifest) new HTMLManifest().initWithData(manifestData);
			manifest.setBaseURL(manifestURL);

			// A manifest that yields no cache URL list is logged and counts 0 assets.
			if (manifest.cacheURLs() == null) {
				Helper.Log("Manifest malformed: %s", manifestURL);
			} else {
				ArrayList cacheURLs = manifest.cacheURLs();

				for (int i = 0; i < cacheURLs.size(); ++i) {
					URL asset = (URL) cacheURLs.get(i);
					if (!downloadGeneratingUrls.contains(asset.toString())) {
						if (forDocument.downloadURL(asset))
							assetCountForManifest++;
					}
				}

			}

		}

		return assetCountForManifest;
	}

	private HashSet<Serializable> downloadGeneratingUrls() {
		return downloadGeneratingUrls;
	}

	private float lastProgress() {
		return lastProgress;
	}

	/**
	 * Searches the first 1023 bytes, decoded as UTF-8 and lowercased for matching, for a manifest
	 * attribute after "<html"; returns its value resolved against baseURL, or null when none is
	 * found or the data is null.
	 */
	private URL manifestURLFromHTML(byte[] HTMLData, URL baseURL) {
		if (HTMLData != null) {
			String originalString = StringUtils.stringWithData(HTMLData, 0, Math.min(HTMLData.length, 1023), "UTF-8");
			String HTMLString = originalString.toLowerCase(Locale.US);
			// The value is cut from the original text to keep its case, unless lowercasing changed
			// the length, in which case the indices would not line up and the lowercase text is
			// used.
			String valueString = originalString.length() == HTMLString.length() ? originalString : HTMLString;

			int htmlIndex = HTMLString.indexOf("<html");
			// Each pass finds the next "manifest"; a match that is not a valid attribute leaves
			// the index past it, so the search moves on.
			while (htmlIndex != -1) {
				htmlIndex = HTMLString.indexOf("manifest", htmlIndex);
				if (htmlIndex != -1) {
					htmlIndex += 8; // skip past "manifest"

					// Requiring whitespace before the match rejects names that merely end in
					// "manifest", such as data-manifest.
					if (" \t\r\n".indexOf(HTMLString.charAt(htmlIndex - 9)) != -1) { // preceded by whitespace

						for (; htmlIndex < HTMLString.length(); htmlIndex++)
							if (" \t\r\n".indexOf(HTMLString.charAt(htmlIndex)) == -1)
								break;

						if (htmlIndex < HTMLString.length() && HTMLString.charAt(htmlIndex) == '=') { // the attribute has a value

							htmlIndex += 1; // skip past the "="

							for (; htmlIndex < HTMLString.length(); htmlIndex++)
								if (" \t\r\n".indexOf(HTMLString.charAt(htmlIndex)) == -1)
									break;

							int manifestEndIndex;

							// A value opened by ', ` or " ends at the same quote, or at the end of
							// the scanned text if none closes it; an unquoted value ends at <, >
							// or whitespace. For <html manifest="app.appcache"> the value is
							// app.appcache.
							if (htmlIndex < HTMLString.length() && "'`\"".indexOf(HTMLString.charAt(htmlIndex)) != -1) { // value is quoted
								htmlIndex += 1; // skip first quote
								manifestEndIndex = HTMLString.indexOf(HTMLString.charAt(htmlIndex - 1), htmlIndex);
								if (manifestEndIndex == -1)
									manifestEndIndex = HTMLString.length();
							} else {

								for (manifestEndIndex = htmlIndex; manifestEndIndex < HTMLString.length(); manifestEndIndex++)
									if (">< \t\r\n".indexOf(HTMLString.charAt(manifestEndIndex)) != -1)
										break;

							}
							// The value is resolved against the page URL, keeping its original case.
							return URLUtils.URLWithString(valueString.substring(htmlIndex, manifestEndIndex), baseURL);
						}
					}
				}
			}
		}

		return null;
	}

	private int manifestsReceived() {
		return manifestsReceived;
	}

	private void setDownloadGeneratingUrls(HashSet<Serializable> newValue) {
		downloadGeneratingUrls = newValue;
	}

	private void setLastProgress(float newValue) {
		lastProgress = newValue;
	}

	private void setManifestsReceived(int newValue) {
		manifestsReceived = newValue;
	}

	private void setTotalReceived(int newValue) {
		totalReceived = newValue;
	}

	private int totalReceived() {
		return totalReceived;
	}

	public int assetCount() {
		return assetCount;
	}

	@Override
	public DocumentDataSource dataSourceForDocument(Document forDocument) {
		// Reads the source manifest from its cached copy and wraps it in an
		// HTMLManifestDataSource.
		URL manifestURL = forDocument.cache().cacheURLForURL(forDocument.sourceURL());
		HTMLManifest manifest = (HTMLManifest) new HTMLManifest().initWithContentsOfURL(manifestURL);
		return (DocumentDataSource) new HTMLManifestDataSource().initWithManifest(manifest);
	}

	@Override
	public boolean documentDidFinishDownloadingAssetURL(Document		forDocument,
															 URL		srcUrl,
															 URLResponse	response,
															 Dictionary	userInfo)
	{
		// The set is also created here, so a callback that arrives before any reset still has one.
		if (downloadGeneratingUrls == null) {
			setDownloadGeneratingUrls(new HashSet<Serializable>());
		}

		boolean isManifest  = false;
		boolean isHTML      = false;

		String extension 		= URLUtils.URLPathExtension(srcUrl);
		String responseMIMEType = response != null ? response.MIMEType() : null;

		if (responseMIMEType != null && responseMIMEType.startsWith("text/cache-manifest")) {
			isManifest = true;
		}
		if (responseMIMEType != null && (responseMIMEType.startsWith("text/html") || responseMIMEType.startsWith("application/xhtml+xml"))) {
			isHTML = true;
		}
		// The file extension is only consulted when the MIME type matches neither kind, including
		// when there is no response.
		if ( !(isManifest || isHTML)) {
			isManifest = extension.equals("manifest");
			isHTML	 = (
					extension.equals("html") ||
							extension.equals("htm") ||
							extension.equals("xhtml"));
		}

		// HTML might itself also come with a cache manifest.

		if (isManifest) {
			int receivedBefore = totalReceived;
			assetCount += downloadAssetsForManifestURL(srcUrl, forDocument);
			assetCount += totalReceived - receivedBefore;

			manifestsReceived++; // A fully parsed manifest.

		} else if (isHTML) {
			URL manifestURL = manifestURLFromHTML(forDocument.cache().dataForURL(srcUrl), srcUrl);
			// A manifest is queued only once and counted only if the document accepts it, so
			// manifestCount matches the manifests the estimate waits for.
			if (manifestURL != null && !downloadGeneratingUrls.contains(manifestURL.toString())) {
				if (forDocument.downloadURL(manifestURL)) {
					manifestCount++;
				}
			}

			// Recording the page stops it being queued again if a manifest lists it.
			downloadGeneratingUrls.add(srcUrl.toString());
		}

		// A 304 means the cached copy is unchanged, so no page update is sent.
		if (response == null || response.statusCode() != 304) {
			forDocument.sendPageUpdateNotificationForURL(srcUrl);
		}

		// Counted before computing progress, so the asset that just finished is included.
		totalReceived++;
		forDocument.setDownloadProgress(calculateProgressWithAssetsRemaining(forDocument.numberOfDownloadingAssets()));

		return true;
	}

	@Override
	public boolean documentDidFinishDownloadingSourceURL(Document		forDocument,
															  URL		srcUrl,
															  URLResponse	response,
															  Dictionary	userInfo)
	{
		if (downloadGeneratingUrls == null) {
			setDownloadGeneratingUrls(new HashSet<Serializable>());
		}

		// The source URL is the document's own manifest; the assets it queues become pageCount.
		pageCount = downloadAssetsForManifestURL(srcUrl, forDocument);
		return true;
	}

	/**
	 * Partial progress is ignored; progress only moves when whole assets finish.
	 */
	@Override
	public void documentDidReceivePartOfURL(Document		forDocument,
												URL		url,
												Dictionary	userInfo, float percent) { }

	@Override
	public void documentReset(Document forDocument) {
		// Clears every counter and the URL set, so the next download starts its estimate from
		// zero.
		pageCount 		= 0;
		manifestCount	= 0;
		assetCount		= 0;
		manifestsReceived = 0;
		totalReceived	= 0;
		lastProgress	= 0.0f;
		setDownloadGeneratingUrls(new HashSet<Serializable>());
	}

	protected Object init() { return this; }

	public int manifestCount() {
		return manifestCount;
	}

	public int pageCount() {
		return pageCount;
	}

	public void setAssetCount(int newValue) {
		assetCount = newValue;
	}

	public void setManifestCount(int newValue) {
		manifestCount = newValue;
	}

	public void setPageCount(int newValue) {
		pageCount = newValue;
	}

	public static void register() { }

}

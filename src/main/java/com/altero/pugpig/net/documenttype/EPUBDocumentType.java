package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.EPUBContainer;
import com.altero.pugpig.container.OPFPackage;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.EPUBDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;

/**
A Delegate for the Document class for handling EPUB archives. 
*/
public class EPUBDocumentType implements DocumentTypeDelegate {
	private static boolean registered;
	static
	{
		// Maps "application/epub+zip" to this class at class load. This fails, leaving the earlier
		// mapping, if the type is already registered.
		registered = DocumentTypeManager.sharedManager().registerClass(EPUBDocumentType.class, "application/epub+zip");
	}

/** Ensures the EPUBDocumentType delegate class is linked into the application. */
	public static void register() {}

	protected Object init() {
		return this;
	}

	/** Parses unzipped EPUB data using the EPUBContainer class. Called by Document as needed but can be called directly too. Returns a DocumentDataSource for directly accessing the EPUB bundle.
 * @param document	Document containing the compressed EPUB resource
 * @return A DocumentDataSource for the EPUB directory, or null if the container has no root URL
 */
	public DocumentDataSource dataSourceForDocument(Document document) {
		DocumentDataSource source = null;
		
		// The archive is unpacked into the directory containing the source, so the container is
		// opened on the cached parent URL.
		final URL pathURL = URLUtils.URLByDeletingLastPathComponent(document.sourceURL());
		final URL cacheURL = document.cache().cacheURLForURL(pathURL);
		EPUBContainer containerProxy = (EPUBContainer) new EPUBContainer().initWithURL(cacheURL);
		// With no root URL, no package is parsed and null is returned.
		if (containerProxy.rootURL() != null) {
			OPFPackage packageProxy = (OPFPackage) new OPFPackage().initWithContentsOfURL(containerProxy.rootURL());
			source = (DocumentDataSource) new EPUBDataSource().initWithPackage(packageProxy);
		}
		return source;
	}

	/** Post-processing hook for a downloaded asset URL; EPUB documents have none.
 * @param document	Document containing the asset resources
 * @param URL	URL for the asset
 * @return Always false
 */
	public boolean documentDidFinishDownloadingAssetURL(Document document, URL URL, URLResponse response, Dictionary info) {
		// EPUB assets need no post-processing, so this always reports them as not handled.
		return false;
	}

	/** After the source URL has been downloaded, unzip the EPUB in the background. 
 * @param document	Document containing the source of the compressed EPUB resource
 * @param finalSrcURL	Source URL of the compressed EPUB resource
 * @return true
 * @see Document -queueDownloadOperation:
 */
	public boolean documentDidFinishDownloadingSourceURL(final Document document, final URL finalSrcURL, URLResponse response, Dictionary info) {
		// Progress reaches 1.0 before unzipping, which runs later on the download queue.
		document.setDownloadProgress(1.0f);
		// Unzip when there is no response, the status is not 304 Not Modified, or the cached file
		// is non-empty. After unzipping, the file becomes an empty marker, so a 304 with an empty
		// file is skipped.
		if (response == null || response.statusCode() != 304 || FileManager.fileSize(document.cache().filePathForURL(finalSrcURL)) > 0) { //Only unzip if there's an update
			
			document.queueDownloadOperation(new Runnable() {
				public void run() {
					document.cache().unzipURL(finalSrcURL, document);
					document.cache().setData(new byte[0], finalSrcURL);  //Store a small dummy file to mark the update as downloaded
				}
			});
		}
		return true;
	}

	/** Used to report download progress of Document download to delegates 
	 * @param document Current document
	 * @param URL Part of current document downloaded
	 * @param info	Download information for document 
	 * @param progress Download progress as a fraction of the overall progress
	 */
	public void documentDidReceivePartOfURL(Document document, URL URL, Dictionary info, float progress) {
		// A single archive needs no weighting, so progress is passed straight through.
		document.setDownloadProgress(progress);
	}
	
/** Called from Document -reset when document is reset
 * @param document Current document */
	public void documentReset(Document document) {
	}
}

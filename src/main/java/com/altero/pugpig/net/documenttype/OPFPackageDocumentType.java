package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.OPFPackage;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.EPUBDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;

import org.w3c.dom.Node;

import java.net.URL;

/**
 * An edition published as an unzipped EPUB: its source is the OPF package document, and every
 * item of the package's manifest is downloaded beside it. Pages follow the spine.
 */
public class OPFPackageDocumentType implements DocumentTypeDelegate {
	private static boolean registered = DocumentTypeManager.sharedManager().
			registerClass(OPFPackageDocumentType.class, "application/oebps-package+xml");

	protected int itemCount;
	protected int itemsReceived;

	/** Ensures the OPFPackageDocumentType delegate class is linked into the application. */
	public static void register() { }

	protected Object init() { return this; }

	@Override
	public DocumentDataSource dataSourceForDocument(Document document) {
		return (DocumentDataSource) new EPUBDataSource().initWithPackage(
				(OPFPackage) new OPFPackage().initWithContentsOfURL(document.cache().cacheURLForURL(document.sourceURL())));
	}

	/**
	 * Queues the package's manifest items (hrefs resolve against the source URL) and the NCX.
	 */
	@Override
	public boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary info) {
		OPFPackage pkg = (OPFPackage) new OPFPackage().initWithData(document.cache().dataForURL(url));
		pkg.setBaseURL(url);
		Node[] items = pkg.nodesFromQuery("/opf:package/opf:manifest/opf:item");
		for (int i = 0; items != null && i < items.length; i++) {
			if (document.downloadURL(pkg.urlFromQuery("@href", items[i])))
				itemCount++;
		}
		if (itemCount == 0)
			document.setDownloadProgress(1.0f);
		return true;
	}

	@Override
	public boolean documentDidFinishDownloadingAssetURL(Document document, URL url, URLResponse response, Dictionary info) {
		itemsReceived++;
		document.sendPageUpdateNotificationForURL(url);
		document.setDownloadProgress((float) itemsReceived / (float) itemCount);
		return true;
	}

	@Override
	public void documentDidReceivePartOfURL(Document document, URL url, Dictionary info, float progress) { }

	@Override
	public void documentReset(Document document) {
		itemCount = 0;
		itemsReceived = 0;
	}
}

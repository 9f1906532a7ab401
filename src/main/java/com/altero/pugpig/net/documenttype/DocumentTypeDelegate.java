package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;

/**
 * Handles the downloads of one edition type (by MIME type) for a Document, and reads the
 * downloaded edition back as a data source. DocumentTypeManager creates one per Document.
 */
public interface DocumentTypeDelegate {
    DocumentDataSource dataSourceForDocument(Document document);
    boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary info);
    boolean documentDidFinishDownloadingAssetURL(Document document, URL url, URLResponse response, Dictionary info);
    void documentDidReceivePartOfURL(Document document, URL url, Dictionary info, float progress);
    void documentReset(Document document);
}

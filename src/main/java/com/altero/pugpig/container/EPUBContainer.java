/*
 * Finds the root package document of an unpacked EPUB. It reads META-INF/container.xml under the
 * given URL, queries the first rootfile's full-path in the OPC container namespace, and resolves
 * that path against the same URL. If the container file can't be read, rootURL stays null.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;

public class EPUBContainer {
	protected URL rootURL;

	protected Object init() {
		return this;
	}

	public Object initWithURL(URL url) {
		if (this != null) {
			byte[] data = DataUtils.dataWithContentsOfURL(URLUtils.URLByAppendingPathComponent(url, "META-INF/container.xml"));
			if (data != null) {
				XMLDOMParser parser = (XMLDOMParser) new XMLDOMParser().initWithData(data);
				// The opc prefix must be registered before the query, or the prefixed names in it
				// would not resolve.
				parser.registerNamespacePrefix("opc", "urn:oasis:names:tc:opendocument:xmlns:container");
				rootURL = URLUtils.URLByAppendingPathComponent(url, parser.stringFromQuery("/opc:container/opc:rootfiles/opc:rootfile/@full-path"));
			}
		}
		return this;
	}

	public URL rootURL() {
		return rootURL;
	}
}

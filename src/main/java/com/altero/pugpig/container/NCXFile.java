package com.altero.pugpig.container;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

import java.net.URL;

/**
 * An EPUB's NCX table of contents.
 */
public class NCXFile extends XMLDOMParser {
    @Override
    public Object initWithData(byte[] data) {
        super.initWithData(data);
        registerNamespacePrefix("ncx", "http://www.daisy.org/z3986/2005/ncx/");
        return this;
    }

    /**
     * The label of the first navPoint whose content is url, fragments aside; null if none.
     */
    public String titleForURL(URL url) {
        Node[] points = nodesFromQuery("//ncx:navPoint");
        if (points == null || url == null)
            return null;
        for (Node point : points) {
            URL src = URLUtils.URLWithString(stringFromQuery("ncx:content/@src", point), baseURL());
            if (src != null && src.getPath().equals(url.getPath()))
                return stringFromQuery("ncx:navLabel/ncx:text", point);
        }
        return null;
    }
}

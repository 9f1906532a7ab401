package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;

/**
 * A URL to fetch and the HTTP header fields to send with it.
 */
public class URLRequest {
    private final URL url;
    private Dictionary headerFields = new Dictionary();

    public URLRequest(URL url) { this.url = url; }

    public URL URL() { return url; }

    public Dictionary allHTTPHeaderFields() { return headerFields; }

    public void setAllHTTPHeaderFields(Dictionary headerFields) {
        this.headerFields = headerFields != null ? headerFields : new Dictionary();
    }

    public void setHTTPHeaderField(String name, String value) { headerFields.setObject(value, name); }
}

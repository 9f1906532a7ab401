package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;

/**
 * The status and header fields of a response, and the URL it finally came from.
 */
public class URLResponse {
    private final URL url;
    private final int statusCode;
    private final Dictionary headerFields;

    public URLResponse(URL url, int statusCode, Dictionary headerFields) {
        this.url = url;
        this.statusCode = statusCode;
        this.headerFields = headerFields != null ? headerFields : new Dictionary();
    }

    public URL URL() { return url; }

    public int statusCode() { return statusCode; }

    public Dictionary allHeaderFields() { return headerFields; }

    /**
     * The Content-Type without its parameters, e.g. "text/html" for "text/html; charset=utf-8".
     */
    public String MIMEType() {
        String contentType = (String) headerFields.objectForCaseInsensitiveStringKey("Content-Type");
        if (contentType == null)
            return null;
        int semicolon = contentType.indexOf(';');
        return (semicolon != -1 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase();
    }
}

/*
 * Builds and edits java.net.URL values with string handling, and turns null arguments and
 * malformed input into a null result instead of an exception. The two-argument URLWithString is
 * the common exit. Appending and deleting path components rebuild a string and pass it through
 * URLWithString, so their failures also come back as null.
 */
package com.altero.pugpig.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers that answer null instead of throwing.
 */
public class URLUtils {
    public static URL URLWithString(String string) {
        return URLWithString(string, null);
    }

    /**
     * Resolves string against base when base is given. Null when either is unusable.
     */
    public static URL URLWithString(String string, URL base) {
        if (string == null)
            return null;
        try {
            return base != null ? new URL(base, string) : new URL(string);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL fileURLWithPath(String path) {
        if (path == null)
            return null;
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL URLByAppendingPathComponent(URL url, String component) {
        if (url == null || component == null)
            return null;
        String string = url.toString();
        return URLWithString(string.endsWith("/") ? string + component : string + "/" + component);
    }

    /**
     * "http://h/a/b.epub" and "http://h/a/b/" both give "http://h/a/".
     */
    public static URL URLByDeletingLastPathComponent(URL url) {
        if (url == null)
            return null;
        String path = url.getPath();
        // Dropping a trailing slash first makes a directory URL lose its own name as well. The
        // length check keeps the root path "/" as it is.
        if (path.endsWith("/") && path.length() > 1)
            path = path.substring(0, path.length() - 1);
        // Keeps everything up to and including the last slash, then resolves that against url so
        // the scheme and host come back: path "/a/b.epub" becomes "/a/".
        return URLWithString(path.substring(0, path.lastIndexOf('/') + 1), url);
    }

    /**
     * The extension of the last path component, or "" when it has none.
     */
    public static String URLPathExtension(URL url) {
        String path = url.getPath();
        // Only the part after the last slash is searched, so a dot in a directory name is ignored:
        // "/a.d/b.tar.gz" gives "gz".
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot != -1 ? last.substring(dot + 1) : "";
    }

    public static boolean URLIsEqualToURL(URL url1, URL url2) {
        // Compares the string forms rather than calling URL.equals, so no host name resolution
        // happens. Two nulls count as equal; one null does not.
        return url1 == url2 || (url1 != null && url2 != null && url1.toString().equals(url2.toString()));
    }
}

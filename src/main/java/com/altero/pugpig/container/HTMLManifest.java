/*
 * Parses an HTML application cache manifest into its list of entries to cache. initWithData does
 * the parsing. initWithContentsOfURL and initWithContentsOfFile also record the source URL as
 * baseURL, and cacheURLs later resolves the entries against it.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;

public class HTMLManifest {
    protected URL baseURL;
    protected ArrayList<String> cacheLines;

    private ArrayList<String> cacheLines() {
        return cacheLines;
    }

    private boolean isWhitespaceCharacter(char c) {
        return c == ' ' || c == '\t';
    }

    private void setCacheLines(ArrayList<String> arrayList) {
        cacheLines = arrayList;
    }

    public URL baseURL() {
        return baseURL;
    }

    /**
     * Returns null when the data was not a manifest. Relative entries resolve against baseURL, and
     * entries that fail to resolve are dropped, so the list can be shorter than cacheLines.
     */
    public ArrayList<URL> cacheURLs() {
        if (cacheLines == null) {
            return null;
        }
        ArrayList<URL> result = new ArrayList<URL>(cacheLines.size());
        for (int i = 0; i < cacheLines.size(); i++) {
            URL url = URLUtils.URLWithString(cacheLines.get(i), baseURL);
            if (url != null) {
                result.add(url);
            }
        }
        return result;
    }

    protected Object init() {
        return this;
    }

    public Object initWithContentsOfFile(String path) {
        return initWithContentsOfURL(URLUtils.fileURLWithPath(path));
    }

    public Object initWithContentsOfURL(URL url) {
        Object obj = initWithData(DataUtils.dataWithContentsOfURL(url));
        // initWithData always returns this, so the base URL is always recorded here.
        if (obj != null) {
            setBaseURL(url);
        }
        return obj;
    }

    public Object initWithData(byte[] data) {
        int i;
        if (this != null) {
            ArrayList<String> lines = StringUtils.componentsSeparatedByNewlineCharacters(StringUtils.stringWithData(data, "UTF-8"));
            if (lines.size() != 0) {
                String line0 = lines.get(0);
                // The first line must be exactly CACHE MANIFEST, or be followed by a space or tab.
                // For example, "CACHE MANIFESTX" is rejected and cacheLines stays null.
                if (line0.startsWith("CACHE MANIFEST") && (line0.length() == 14 || isWhitespaceCharacter(line0.charAt(14)))) {
                    setCacheLines(new ArrayList<String>());
                    // Mode 1 collects entries and mode 0 skips them. Explicit entries before any
                    // section header therefore count as CACHE entries.
                    int mode = 1;
                    for (i = 1; i < lines.size(); i++) {
                        String line = StringUtils.stringByTrimmingWhitespaceCharacters(lines.get(i));
                        // Comment lines and blank lines are ignored. Only the CACHE, NETWORK and
                        // FALLBACK headers switch the mode; any other line in a collecting section
                        // is kept as an entry.
                        if (!line.startsWith("#") && line.length() != 0) {
                            if (line.equals("CACHE:")) {
                                mode = 1;
                            } else if (line.equals("NETWORK:") || line.equals("FALLBACK:")) {
                                mode = 0;
                            } else if (mode != 0) {
                                // Backslashes become forward slashes, so img\a.png is stored as
                                // img/a.png.
                                cacheLines.add(line.replace("\\", "/"));
                            }
                        }
                    }
                }
            }
        }
        return this;
    }

    public void setBaseURL(URL url) {
        baseURL = url;
    }
}

/*
 * Serves cached document assets through a private kgdoccache URL scheme whose host is the decimal
 * hash code of the DocumentCache holding the asset. cacheURLForURL turns an ordinary URL into this
 * form. cacheForURL reverses it by scanning the shared DocumentManager's documents for a cache
 * with that hash code. Assets are handed out as WebResourceResponse objects for a web view, or
 * through the nested URLStreamHandler as a connection whose stream holds the cached bytes. The
 * host only picks the cache; the cache itself finds the file by path and query.
 */
package com.altero.pugpig.net;

import android.webkit.WebResourceResponse;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PugpigURLCacheProtocol extends URLConnection {
	private static final Pattern urlRegEx = Pattern.compile("[^:]+://[^/]+/(.*)");
	
    private static DocumentCache cacheForURL(URL url) {
        int cacheId = StringUtils.stringIntegerValue(url.getHost());
        DocumentCache cache = null;
        
        // The first cache whose hash code matches the host wins; with no match the method returns
        // null.
        for (Document document : DocumentManager.sharedManager().documents) {
        	cache = document.cache;
        	// A document makes its cache only when first asked, so one without a cache owns no URL.
        	if (cache != null && cache.hashCode() == cacheId)
        		break;
        	
        	cache = null;
        }

        return cache;
    }
    
    public static URL cacheURLForURL(URL url, DocumentCache cache) {
        String inUrl = url.toString();
        URL outUrl = null;
        
        if (inUrl != null) {
        	String template = String.format("kgdoccache://%d/$1",cache.hashCode());
            Matcher matcher = urlRegEx.matcher(inUrl);
            // If the pattern finds no match, for example with no slash after the host, replaceAll
            // returns the input unchanged.
            outUrl = URLUtils.URLWithString(matcher.replaceAll(template));
        }
		
		return outUrl;
	}
    
	public static boolean canInitWithURL(URL url) {
		return url.getProtocol().equals("kgdoccache");
	}
		
	public static WebResourceResponse responseForURL(URL url) {
        DocumentCache cache = cacheForURL(url);
        if (cache == null)
        	return null;
        byte[] data = cache.dataForURL(url);
        
        if (data == null) {
        	Helper.Log("Asset not cached: %s",url);
        }
        
        Dictionary headerFields = cache.headerFieldsForURL(url);
        // Used when there are no stored headers or no Content-Type among them.
        String mimeType = "text/html";
        
        if (headerFields != null) {
        	String type = (String) headerFields.objectForKey("Content-Type");
        	
        	if (type != null) {
        		// Keeps only the media type before any parameters, so "text/css; charset=utf-8"
        		// gives "text/css"; the charset is dropped and an empty encoding is passed on.
        		ArrayList<String> parts = StringUtils.componentsSeparatedByString(type,";");
        		if (0 < parts.size())
        			mimeType = StringUtils.stringByTrimmingWhitespaceCharacters(parts.get(0));
        	}
        }

        WebResourceResponse response = null;
        
        // A missing asset is logged above and yields null here, even if headers exist.
        if (data != null) 
        	response = new WebResourceResponse(mimeType,"",new ByteArrayInputStream(data));
        
        return response;
	}
	
    public PugpigURLCacheProtocol(URL url) {
		super(url);
	}

    @Override
	public void connect() {
	}
	
    @Override
	public InputStream getInputStream() {
		DocumentCache cache = cacheForURL(url);
		byte[] data = cache != null ? cache.dataForURL(url) : null;
		
        // An unknown cache or an uncached asset gives an empty stream rather than an error.
        if (data == null)
        	data = new byte[0];
                      
        return new ByteArrayInputStream(data);
	}
	
	public static class Handler extends URLStreamHandler {
		private final ClassLoader classLoader;

		public Handler() {
			this.classLoader = getClass().getClassLoader();
		}

		@Override
		protected URLConnection openConnection(URL url) {
			return new PugpigURLCacheProtocol(url);
		}
	}
 }

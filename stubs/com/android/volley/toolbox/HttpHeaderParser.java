// Stand-in for Volley (the app's changed version): reads charset, dates and cache lifetimes from response headers.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {

    /** RFC 1123 date as epoch ms; 0 when it can't be read. */
    public static long parseDateAsEpoch(String date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The charset of Content-Type, else ISO-8859-1. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "ISO-8859-1";
    }

    /**
     * A cache entry that lives as Cache-Control max-age (or Expires less Date) says; null when the response must
     * not be stored (no-cache, no-store).
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = headers.get("Date") != null ? parseDateAsEpoch(headers.get("Date")) : 0;
        long lifetime = 0;
        boolean lifetimeGiven = false;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        lifetime = Long.parseLong(token.substring(8)) * 1000;
                        lifetimeGiven = true;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        if (!lifetimeGiven && headers.get("Expires") != null && serverDate > 0) {
            lifetime = Math.max(0, parseDateAsEpoch(headers.get("Expires")) - serverDate);
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = serverDate;
        entry.softTtl = now + lifetime;
        entry.ttl = entry.softTtl;
        entry.responseHeaders = headers;
        return entry;
    }
}

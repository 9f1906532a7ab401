// Stand-in for Volley (the app's changed version): a cache of raw responses, keyed by request.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    void clear();

    /** A cached response body with its headers and lifetimes (epoch ms). */
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        /** Past this the entry is not used at all. */
        public long ttl;
        /** Past this the entry is delivered as an intermediate response and refreshed. */
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return softTtl < System.currentTimeMillis();
        }
    }
}

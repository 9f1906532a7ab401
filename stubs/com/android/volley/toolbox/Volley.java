// Stand-in for Volley (the app's changed version): builds request queues with a disk cache under the app's cache
// folder.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
    private static final String DEFAULT_CACHE_DIR = "volley";

    /** A queue with a 5 MB cache in "volley" and 4 worker threads. */
    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, DEFAULT_CACHE_DIR, 5, 4);
    }

    public static RequestQueue newRequestQueue(Context context, String cacheDir, int cacheSizeInMb, int threadPoolSize) {
        return newRequestQueue(context, cacheDir, cacheSizeInMb, threadPoolSize, new HurlStack());
    }

    /**
     * @param cacheDir       folder of the disk cache, relative to the app's cache folder
     * @param cacheSizeInMb  size budget of the disk cache
     * @param threadPoolSize number of requests that run at once
     */
    public static RequestQueue newRequestQueue(Context context, String cacheDir, int cacheSizeInMb,
                                               int threadPoolSize, HttpStack stack) {
        DiskBasedCache cache = new DiskBasedCache(new File(context.getCacheDir(), cacheDir),
                cacheSizeInMb * 1024L * 1024L);
        return new RequestQueue(cache, stack, threadPoolSize);
    }
}

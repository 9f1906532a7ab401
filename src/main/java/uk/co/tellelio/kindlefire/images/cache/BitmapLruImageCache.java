/*
 * Volley's in-memory bitmap cache, keyed by URL; because sizeOf counts bytes, the maxSize given to
 * the constructor is a byte budget.
 */
package uk.co.tellelio.kindlefire.images.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.concurrent.TimeUnit;

/**
 * In-memory cache for bitmaps queued for the {@link EditionImageCache}
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static final long defaultCacheValidity = TimeUnit.DAYS.toMillis(30);

    public BitmapLruImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public long getDefaultCacheValidity() {
        return defaultCacheValidity;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Example: a 100x50 ARGB_8888 bitmap has 400 row bytes, so it costs 20000.
        return value.getRowBytes() * value.getHeight();
    }
}

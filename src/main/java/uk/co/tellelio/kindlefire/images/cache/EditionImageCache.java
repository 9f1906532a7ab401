package uk.co.tellelio.kindlefire.images.cache;

import com.android.volley.toolbox.ImageLoader;

/**
 * An in-memory, disk-backed Bitmap cache for retrieving images for display in an edition's reading
 * map.
 */
public interface EditionImageCache {
    /**
     * In EditionImageCacheImpl this only queues requests and returns before any of them complete.
     */
    void fetchImagesForEdition();

    ImageLoader getImageLoader();
}

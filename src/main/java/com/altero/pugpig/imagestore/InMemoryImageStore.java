/*
 * Keeps page bitmaps only in a dictionary keyed "<page>-<size>", with no files, no size limit and
 * no background work; init must run first to create that dictionary.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;

import java.util.ArrayList;

public class InMemoryImageStore implements DocumentImageStore {
    protected Dictionary store;

    public Object init()
    {
        if (this != null)
        {
            setStore(new Dictionary());
        }
        return this;
    }

    private String keyForPageNumber(int pageNumber, String size)
    {
        // Page 12 with size "thumb" gives "12-thumb".
        return String.format("%d-%s", pageNumber, size);}

    public void saveImage(Bitmap image, int pageNumber, String size)
    {
        String key = keyForPageNumber(pageNumber, size);
        // A later save for the same key replaces the stored bitmap.
        store.setObject(image, key);
    }

    public boolean hasImageForPageNumber(int pageNumber, String size)
    {
        return store.objectForKey(keyForPageNumber(pageNumber, size)) != null;
    }

    /**
     * Always returns false without calling finish, so no bitmap is delivered this way.
     */
    public boolean threadedImageForPageNumber(int pageNumber, String size,
                                              int queue,
                                              RunnableWith<Bitmap> finish)
    {
        // We don't do this in-memory...

        return false;
    }

    public Bitmap imageForPageNumber(int pageNumber, String size)
    {
        String key = keyForPageNumber(pageNumber, size);
        return (Bitmap)store.objectForKey(key);
    }

    public Bitmap imageForPageNumber(int pageNumber, String size, int options)
    {
        // We don't do any caching in this class

        return imageForPageNumber(pageNumber, size);
    }

    /**
     * The bitmaps live only here, so this discards them for good, the same as removeAllImages.
     */
    public void releaseMemory()
    {
        // We're an in-memory cache, so this is a clear thing!

        store.removeAllObjects();
    }

    public void removeAllImages()
    {
        store.removeAllObjects();
    }

    public void removeImageForPageNumber(int pageNumber, String size)
    {
        store.removeObjectForKey(keyForPageNumber(pageNumber, size));
    }

    public void removeImagesForPageNumber(int pageNumber)
    {
        // The trailing "-" keeps one page from matching another whose number starts with the same
        // digits: "1-" matches "1-large" but not "12-large".
        ArrayList keysToRemove = ArrayUtils.filteredArrayByPrefix(store.allKeys(), String.format("%d-", pageNumber));
        store.removeObjectsForKeys(keysToRemove);
    }

    private Dictionary store() {
        return store;
    }

    private void setStore(Dictionary store) {
        this.store = store;
    }
}

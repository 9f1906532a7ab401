/*
 * Caches page snapshot bitmaps by page number and size string, keeping every image as a compressed
 * file under a cache directory and only the most recently used few as decoded bitmaps in memory.
 * Each key "<page>-<size>" maps in store to a DiskImageStoreObject holding an on-disk flag and an
 * optional bitmap. The queue orders the keys that hold a bitmap, oldest first, and is trimmed to
 * cacheSize. Writes run on a background dispatch queue, and pendingWrites lists the keys whose
 * write has not yet run, so the remove methods can cancel a write by deleting its key.
 * initWithPath (or init) must run before any other call, since it creates the directory and all
 * three collections.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;

public class DiskImageStore implements DocumentImageStore {
    /**
     * An entry is created the first time a key is asked about and records whether its file exists,
     * so later checks for that key skip the disk until this dictionary is replaced.
     */
    protected Dictionary store;
    /**
     * Keys whose bitmap is held in memory, least recently used first; enqueueImage keeps its
     * length at or below cacheSize.
     */
    protected ArrayList queue;
    /**
     * Keys waiting for a background write; the list is also the lock shared by the write job and
     * the remove methods.
     */
    protected ArrayList pendingWrites;

    protected String cacheDir;
    protected int cacheSize;
    protected int compressQuality;
    protected Bitmap.CompressFormat compressFormat;

    public Object init()
    {
        return initWithPath(FileManager.cachesDirectoryPath());
    }

    public Object initWithPath(String path) {
        if (this != null)
        {
            // A relative path is placed under the caches directory; an absolute path is used as
            // is.
            if (!path.startsWith("/"))
            {
                path = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), path);
            }

            FileManager.createDirectoryAtPath(path, true);

            // Written files default to JPEG at quality 75, and at most 7 bitmaps are held in
            // memory; the public setters can change these afterwards.
            setCompressFormat(Bitmap.CompressFormat.JPEG);
            setCompressQuality(75);
            setCacheSize(7);

            setCacheDir(path);

            setStore(new Dictionary());
            setQueue(new ArrayList());
            setPendingWrites(new ArrayList());
        }
        return this;
    }

    /**
     * Drops every cached bitmap but keeps the entries and their on-disk flags, so later reads
     * decode the files again; queue keeps its keys, so a key read again is only moved to the end.
     */
    public void releaseMemory()
    {
        ArrayList keys = store.allKeys();
        for (int i = 0; i<keys.size(); i++)
        {
            String key = (String)keys.get(i);
            ((DiskImageStoreObject)store.objectForKey(key)).setImage(null);
        }

    }

    public void removeAllImages()
    {
        // Clearing the pending list first stops a write that has not yet run from recreating a
        // file after the purge below.
        synchronized (pendingWrites)
        {
            pendingWrites.clear();
        }

        // We'll purge files as well...

        removeFilesStartingWith("snap-");

        setStore(new Dictionary());
        setQueue(new ArrayList());
    }

    public void removeImageForPageNumber(int pageNumber, String size)
    {
        String key = keyForPageNumber(pageNumber, size);
        String fileName = fileNameForKey(key);

        synchronized (pendingWrites)
        {
            pendingWrites.remove(key);
        }

        FileManager.removeItemAtPath(fileName);

        // The whole in-memory state is reset, not only this key's entry, so every page is checked
        // on disk again afterwards.
        setStore(new Dictionary());
        setQueue(new ArrayList());
    }

    public void removeImagesForPageNumber(int pageNumber)
    {
        // With an empty size the key is a bare prefix: page 5 gives "5-", which matches "5-large"
        // but not "15-large".
        String prefix = keyForPageNumber(pageNumber, "");

        synchronized (pendingWrites)
        {
            // Walking backwards lets an element be removed without shifting the ones still to be
            // visited.
            for (int i = pendingWrites.size(); i-- > 0; )
            {
                if (((String) pendingWrites.get(i)).startsWith(prefix))
                {
                    pendingWrites.remove(i);
                }
            }
        }

        // We'll purge files as well...

        removeFilesStartingWith(String.format("snap-%s", prefix));

        setStore(new Dictionary());
        setQueue(new ArrayList());
    }

    private String cacheDir() {
        return cacheDir;
    }

    private ArrayList queue() {
        return queue;
    }

    private ArrayList pendingWrites() {
        return pendingWrites;
    }

    private void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    private void setQueue(ArrayList queue) {
        this.queue = queue;
    }

    private void setPendingWrites(ArrayList pendingWrites) {
        this.pendingWrites = pendingWrites;
    }

    public int cacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int compressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public Bitmap.CompressFormat compressFormat() {
        return compressFormat;
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }

    private Dictionary store() {
        return store;
    }

    private void setStore(Dictionary store) {
        this.store = store;
    }

    private boolean imageWrittenForKey(String key)
    {
        return FileManager.fileExistsAtPath(fileNameForKey(key));
    }

    private String fileNameForKey(String key)
    {
        // Page 3 with size "large" gives key "3-large" and the file "snap-3-large.jpg" in
        // cacheDir; the remove methods rely on this "snap-" prefix.
        return StringUtils.stringByAppendingPathComponent(cacheDir, String.format("snap-%s.jpg", key));
    }

    private Bitmap readImageForKey(String key)
    {
        Bitmap image = null;

        String fileName = fileNameForKey(key);
        if (FileManager.fileExistsAtPath(fileName))
        {
            // Decode

            image = BitmapUtils.decodeFile(fileName);
        }

        return image;
    }

    private void enqueueImage(Bitmap image, String key)
    {
        // A key that is already queued is moved to the end to mark it as most recently used.
        int index = queue.indexOf(key);
        if (index != -1)
        {
            String existingKey = (String)queue.get(index);
            queue.add(existingKey);
            queue.remove(index);
        }
        else
        {
            // There's none in the queue. Add the new one and clear out any surplus.

            queue.add(key);
            // At most one key is evicted per call, because each call adds at most one key. With
            // cacheSize 7, the eighth distinct key clears the first key's bitmap, while that key's
            // on-disk flag stays true.
            if (queue.size() > cacheSize)
            {
                String oldKey = (String)queue.get(0);
                ((DiskImageStoreObject)store.objectForKey(oldKey)).setImage(null);
                queue.remove(0);
            }
        }
    }

    private void writeImage(Bitmap image, final String key)
    {
        final String finalKey = key;
        final Bitmap finalImage = image;

        // The key is registered before the job is posted, so a remove call made before the job
        // runs finds the key and cancels the write.
        synchronized (pendingWrites)
        {
            pendingWrites.add(finalKey);
        }

        final String finalCacheFile = fileNameForKey(finalKey);
        Dispatch.globalQueue(-2).post(new Runnable()
        {
            public void run() {
                // The file is written while the lock is held, so a remove that arrives meanwhile
                // waits until the file is complete and then deletes it. If the key was already
                // removed, nothing is written.
                synchronized (pendingWrites())
                {
                    int index = pendingWrites().indexOf(finalKey);
                    if (index != -1)
                    {
                        pendingWrites().remove(index);
                        BitmapUtils.writeToFile(finalImage, finalCacheFile, compressFormat, compressQuality);
                    }
                }
            }
        });
    }

    private void removeFilesStartingWith(String prefix)
    {
        ArrayList contents = ArrayUtils.filteredArrayByPrefix(FileManager.contentsOfDirectoryAtPath(cacheDir), prefix);
        for (int i = 0; i<contents.size(); i++)
        {
            String fileName = (String)contents.get(i);
            FileManager.removeItemAtPath(StringUtils.stringByAppendingPathComponent(cacheDir, fileName));
        }
    }

    public String keyForPageNumber(int pageNumber, String size)
    {
        return String.format("%d-%s", pageNumber, size);
    }

    /**
     * A save happens only when no file is known for the key, so saving twice for the same page and
     * size keeps the first image.
     */
    public void saveImage(Bitmap image, int pageNumber, String size)
    {
        if (!hasImageForPageNumber(pageNumber, size))
        {
            String key = keyForPageNumber(pageNumber, size);
            // This is not null, because hasImageForPageNumber has just created the entry for an
            // unseen key.
            DiskImageStoreObject storeObject = (DiskImageStoreObject)store.objectForKey(key);
            // The entry is marked as on disk at once, before the background write finishes, so
            // readers in that window are served the bitmap from memory.
            storeObject.setOnDisk(true);
            storeObject.setImage(image);

            writeImage(image, key);
            enqueueImage(image, key);
        }
    }

    /**
     * Answers from the cached entry when there is one; otherwise it checks for the file once and
     * stores the result.
     */
    public boolean hasImageForPageNumber(int pageNumber, String size)
    {
        String key = keyForPageNumber(pageNumber, size);
        DiskImageStoreObject storeObject = (DiskImageStoreObject)store.objectForKey(key);
        if (storeObject == null)
        {
            // We've not seen this before, so check on the disk.

            storeObject = (DiskImageStoreObject)new DiskImageStoreObject().init();
            storeObject.setOnDisk(imageWrittenForKey(key));

            store.setObject(storeObject, key);
        }

        return storeObject.onDisk();
    }

    public boolean threadedImageForPageNumber(int pageNumber, String size,
                                              int queue,
                                              RunnableWith<Bitmap> finish)
    {
        // Called so that an entry exists for the key, which keeps storeObject below from being
        // null.
        hasImageForPageNumber(pageNumber, size);

        // Is it in the dictionary?

        final String finalKey = keyForPageNumber(pageNumber, size);
        final RunnableWith<Bitmap> finalCompletion = finish;

        DiskImageStoreObject storeObject = (DiskImageStoreObject)store.objectForKey(finalKey);
        // In this case finish runs at once on the calling thread; otherwise it runs later on the
        // dispatch queue chosen by the queue argument.
        if (!storeObject.onDisk())
        {
            // Not on the disk either, so return null immediately

            finalCompletion.run(null);
            return true;
        }

        // The bitmap is captured now. If none is in memory, the file is decoded on the queue
        // thread, and that decoded bitmap is not added to the memory cache.
        final Bitmap finalImage = storeObject.image();
        Dispatch.globalQueue(queue).post(new Runnable()
        {
            public void run() {
                if (finalImage == null)
                {
                    finalCompletion.run(readImageForKey(finalKey));
                }
                else
                {
                    finalCompletion.run(finalImage);
                }
            }
        });

        return true;
    }

    public Bitmap imageForPageNumber(int pageNumber, String size)
    {
        return imageForPageNumber(pageNumber, size, 0);
    }


    /**
     * Prefers the in-memory bitmap, then the file. If the file turns out to be missing or
     * unreadable, the entry is marked as not on disk, so later calls return null without reading
     * again until the store is replaced.
     */
    public Bitmap imageForPageNumber(int pageNumber, String size, int options)
    {
        Bitmap image = null;
        if (hasImageForPageNumber(pageNumber, size))
        {
            String key = keyForPageNumber(pageNumber, size);
            DiskImageStoreObject storeObject = (DiskImageStoreObject)store.objectForKey(key);
            if (storeObject.image() != null)
            {
                image = storeObject.image();
            }
            else
            {
                image = readImageForKey(key);
            }

            if (image == null)
            {
                // Uh-oh. We should have had the image. So it's gone away.

                storeObject.setOnDisk(false);
            }

            // Option bit 2 means: don't keep the image in the memory cache
            if (image != null && (options & 2) == 0)
            {
                storeObject.setImage(image);
                enqueueImage(image, key);
            }

        }
        return image;
    }

}

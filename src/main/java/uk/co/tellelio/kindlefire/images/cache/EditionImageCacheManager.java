package uk.co.tellelio.kindlefire.images.cache;

import android.support.v4.util.ArrayMap;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;

import java.util.Iterator;

import uk.co.tellelio.kindlefire.TurnerApplication;

/**
 * Manages instances of EditionImageCache (i.e. one instance per edition)
 */
public class EditionImageCacheManager {
    /**
     * Keyed by edition uuid, with at most one cache per edition.
     */
    private static final ArrayMap<String, EditionImageCacheImpl> instances = new ArrayMap<>();

    /**
     * Remove an edition's cache data both from disk and memory.
     *
     * @param edition the edition whose caches should be disregarded
     */
    public static void clearEditionImageCache(Document edition) {
        if (instances.containsKey(edition.uuid())) {
            EditionImageCacheImpl eic = instances.get(edition.uuid());
            // The disk cache is cleared even when destroy refuses. The instance then stays in the
            // map and keeps serving from memory.
            eic.clearDiskCache();
            if (eic.destroy()) {
                instances.remove(edition.uuid());
            }
        }
    }

    /**
     * Destroy the in-memory caches of all editions that are not still fetching images.
     */
    public static void destroyAllEditionCaches() {
        Iterator<EditionImageCacheImpl> eicIterator = instances.values().iterator();
        while (eicIterator.hasNext()) {
            // Caches still fetching are left in the map. Removal goes through the iterator while
            // walking the values.
            if (eicIterator.next().destroy()) {
                eicIterator.remove();
            }
        }
    }

    /**
     * Destroy an in-memory ImageCache for a given edition
     *
     * @param edition the edition whose ImageLoader should be disregarded. The image data will remain
     *                on disk
     */
    public static void destroyImageCacheForEdition(Document edition) {
        if (instances.containsKey(edition.uuid()) && instances.get(edition.uuid()).destroy()) {
            instances.remove(edition.uuid());
        }
    }

    /**
     * Fetches the EditionImageCache for the edition currently being read. If no such EIC exists,
     * then it is created.
     */
    public static EditionImageCache instanceForCurrentlyReadingDocument() {
        DocumentManager docMgr = DocumentManager.sharedManager();
        return instanceForEdition(docMgr.currentlyReadingDocument());
    }

    /**
     * Fetches the EditionImageCache for a given edition. If no such EIC exists, then it is created.
     */
    public static EditionImageCache instanceForEdition(Document edition) {
        EditionImageCacheImpl eic;
        if (!instances.containsKey(edition.uuid())) {
            // The application context is passed so the cache never holds on to an Activity.
            eic = new EditionImageCacheImpl(edition, TurnerApplication.getInstance());
            instances.put(edition.uuid(), eic);
        } else {
            eic = instances.get(edition.uuid());
        }
        return eic;
    }
}

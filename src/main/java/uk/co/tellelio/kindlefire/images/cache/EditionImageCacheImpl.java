/*
 * Prefetches and caches the card images of one edition. The constructor gives each instance a
 * Volley request queue whose disk cache lives in a per-edition subdirectory of card_images, and an
 * ImageLoader backed by a 1 MB in-memory bitmap cache. fetchImagesForEdition walks the pages of
 * the edition's Atom feed, queues a request for each card image URL and counts them. destroy stops
 * the queue only once completed requests equal the total, then clears the instance's fields.
 */
package uk.co.tellelio.kindlefire.images.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.DocumentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class EditionImageCacheImpl implements EditionImageCache {
    private static final TurnerLog log = TurnerLog.getLogger(EditionImageCacheImpl.class);
    private static String cacheDirName = "card_images";
    /**
     * Used as the LRU's byte budget, because BitmapLruImageCache sizes entries in bytes.
     */
    private static int maxCacheSize = 1024 * 1024; // 1 MB in bytes

    private ImageLoader.ImageCache imageCache;
    private Document edition;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private String cacheDir;
    private AtomicInteger totalRequests = new AtomicInteger(0);
    private AtomicInteger completedRequests = new AtomicInteger(0);

    EditionImageCacheImpl(Document edition, Context context) {
        this.edition = edition;
        cacheDir = buildCacheDir(edition);
        log.d("Initialising cache for edition " + edition.uniqueName() + ". Cache dir: " + cacheDir);
        imageCache = new BitmapLruImageCache(maxCacheSize);
        requestQueue = Volley.newRequestQueue(context, cacheDir, 100, 2);
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    private static String buildCacheDir(Document edition) {
        return cacheDirName + File.separatorChar
                + DocumentUtil.imageCacheDirForDocument(edition);
    }

    /**
     * Reads one category value per card scheme of type IMAGE_URL. Null or empty values are
     * skipped, and identical URLs from different schemes are both kept.
     */
    private List<String> collectImageUrls(AtomEntry pageEntry) {
        List<String> r = new ArrayList<>();
        for (CardXmlScheme cx : CardXmlScheme.values()) {
            if (cx.getType() == CardXmlScheme.Type.IMAGE_URL) {
                String imgXml = pageEntry.categoryWithScheme(cx.getXmlScheme());
                if (!TextUtils.isEmpty(imgXml)) {
                    r.add(imgXml);
                }
            }
        }
        return r;
    }

    /**
     * Uses max width and height of 0, which Volley treats as no size limit, and decodes to RGB_565
     * (two bytes per pixel) to save memory. Only the final-response and error paths increment
     * completedRequests, so an intermediate response does not count as completion.
     */
    private void requestImage(final String url, Object source) {
        log.d("Requesting image " + url);
        ImageRequest req = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onFinalResponse(Bitmap response, boolean is304) {
                onModifiedImageCached(response, is304);
            }

            @Override
            public void onIntermediateResponse(Bitmap response) {
                onImageCached(response);
            }

            public void onImageCached(Bitmap image) {
                log.d("Image Cached: " + url);
            }

            public void onModifiedImageCached(Bitmap response, boolean is304) {
                if (is304) {
                    log.d("Modified Image Cached: " + url);
                }
                completedRequests.incrementAndGet();
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, imageCache.getDefaultCacheValidity(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log.e("Error fetching: " + url);
                completedRequests.incrementAndGet();
            }
        });
        // Tagging with the source lets destroy cancel every request this instance queued with
        // cancelAll(this).
        req.setTag(source);
        requestQueue.add(req);
    }

    /**
     * True when nothing was requested or every counted request has completed. Example: with 5
     * requested and 3 completed it returns false.
     */
    private boolean allImagesFetched() {
        boolean r;
        synchronized (this) {
            r = (totalRequests.get() == 0) || (completedRequests.get() == totalRequests.get());
        }
        return r;
    }

    /**
     * Empties the queue's cache first, then deletes the edition's directory under the application
     * cache dir. After destroy has nulled cacheDir, only the first step runs.
     */
    void clearDiskCache() {
        requestQueue.getCache().clear();
        if (cacheDir != null) {
            Context app = TurnerApplication.getInstance();
            File d = new File(app.getCacheDir(), cacheDir);
            if (d.exists()) {
                d.delete();
            }
        }
    }

    /**
     * Returns false and changes nothing while requests are still outstanding, so the manager keeps
     * the instance. On success fetchImagesForEdition does nothing further, because edition is
     * null.
     */
    boolean destroy() {
        if (allImagesFetched()) {
            log.w("Destroying image cache");
            imageLoader = null;
            requestQueue.cancelAll(this);
            requestQueue.stop();
            imageCache = null;
            cacheDir = null;
            edition = null;
            return true;
        }
        log.w("Unable to destroy image cache - still fetching images");
        return false;
    }

    @Override
    public void fetchImagesForEdition() {
        if (edition != null) {
            log.d("Fetching images for " + edition.uuid());
            AtomFeedDataSource ds = (AtomFeedDataSource) edition.dataSource();
            // Pages are numbered from 0, and pages with no Atom entry are skipped.
            for (int i = 0; i < ds.numberOfPages(); ++i) {
                AtomEntry pageEntry = ds.entryForPageNumber(i);
                if (pageEntry != null) {
                    List<String> imageUrls = collectImageUrls(pageEntry);
                    // The total is raised before the requests are queued, so a fast completion can
                    // never make the completed count exceed it.
                    totalRequests.addAndGet(imageUrls.size());
                    for (String imgUrl : imageUrls) {
                        requestImage(imgUrl, this);
                    }
                }
            }
        }
    }

    public void getImage(String url, ImageLoader.ImageListener listener) {
        imageLoader.get(url, listener);
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}

/*
 * Pools Bitmaps by exact size so their pixel memory can be reused instead of allocated again.
 * getFreeBitmap takes a pooled bitmap of that size or creates one, and freeBitmap returns it
 * unless that would push the pooled byte total past a cap. trimToSize, clearPool and
 * handleTrimMemory recycle pooled bitmaps to shrink that total. currentPoolBytes counts only
 * bitmaps in the pool, not ones handed out, and each public method is synchronized so the map and
 * the counter change together.
 */
package pdfviewer.bitmaps;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapManager {

    private static final long MIN_POOL_BYTES = 4 * 1024 * 1024; // 4 MB

    private final Bitmap.Config bitmapConfig;
    /**
     * An eighth of the maximum heap, but never below 4 MB: a 256 MB heap gives 32 MB, while a 16
     * MB heap gives 2 MB, which is raised to 4 MB.
     */
    private final long maxPoolBytes;
    private long currentPoolBytes = 0;

    /**
     * Keyed by the "width-height" string, so a bitmap is only reused for a request of exactly the
     * same size.
     */
    private final Map<String, ArrayList<ManagedBitmap>> freeBitmaps = new HashMap<>();

    public BitmapManager(final Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
        this.maxPoolBytes = Math.max(MIN_POOL_BYTES, Runtime.getRuntime().maxMemory() / 8);
    }

    public synchronized ManagedBitmap getFreeBitmap(final int width, final int height) throws InvalidSizeManagedBitmapException {
        // Zero or a negative value in either dimension is rejected before any lookup or allocation.
        if (width <= 0 || height <= 0) {
            throw new InvalidSizeManagedBitmapException(width, height);
        }

        final String bitmapKey = getBitmapKey(width, height);
        ArrayList<ManagedBitmap> freeBitmapList = freeBitmaps.get(bitmapKey);
        // The first request for a size registers an empty list and allocates; freeBitmap fills the
        // list later.
        if (freeBitmapList == null) {
            freeBitmapList = new ArrayList<>();
            freeBitmaps.put(bitmapKey, freeBitmapList);

            return new ManagedBitmap(width, height, bitmapConfig, this, bitmapKey);
        }

        if (freeBitmapList.size() == 0) {
            return new ManagedBitmap(width, height, bitmapConfig, this, bitmapKey);
        }

        try {
            // Takes the oldest entry, then subtracts its bytes because a bitmap that is handed out
            // no longer counts toward the pool.
            final ManagedBitmap bitmap = freeBitmapList.remove(0);
            if (bitmap == null) {
                throw new IndexOutOfBoundsException();
            }
            currentPoolBytes -= byteSize(bitmap);
            return bitmap;
        } catch (final IndexOutOfBoundsException ignored) {
            return new ManagedBitmap(width, height, bitmapConfig, this, bitmapKey);
        }
    }

    /**
     * The first decode reads only the image bounds. If the file cannot be decoded, outWidth and
     * outHeight are -1, so getFreeBitmap throws InvalidSizeManagedBitmapException.
     */
    public synchronized ManagedBitmap getFreeBitmapForFile(final String pathToImage) throws InvalidSizeManagedBitmapException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        options.inJustDecodeBounds = true;


        BitmapFactory.decodeFile(pathToImage, options);

        final ManagedBitmap bitmap = getFreeBitmap(options.outWidth, options.outHeight);

        options.inJustDecodeBounds = false;
        // The second decode writes pixels into the pooled bitmap's memory, with no downsampling,
        // so the decoded size matches the bitmap.
        options.inBitmap = bitmap.getBitmap();
        options.inSampleSize = 1;

        BitmapFactory.decodeFile(pathToImage, options);

        return bitmap;
    }

    public synchronized void freeBitmap(final ManagedBitmap bitmap) {
        final long bmpSize = byteSize(bitmap);

        // With a 32 MB cap and 30 MB already pooled, a 1000x1000 ARGB_8888 bitmap (4,000,000
        // bytes) would reach 34 MB, so it is recycled instead.
        if (currentPoolBytes + bmpSize > maxPoolBytes) {
            bitmap.getBitmap().recycle();
            return;
        }

        ArrayList<ManagedBitmap> freeBitmapList = freeBitmaps.get(bitmap.getKey());
        // The list can be missing, for example after disposeAllBitmaps cleared the map.
        if (freeBitmapList == null) {
            freeBitmapList = new ArrayList<>();
        }
        freeBitmapList.add(bitmap);
        freeBitmaps.put(bitmap.getKey(), freeBitmapList);

        currentPoolBytes += bmpSize;
    }

    public synchronized void trimToSize(final long targetBytes) {
        // Recycles bitmaps from the front of each list, in HashMap order, until the total is at or
        // below targetBytes. For example, 10 MB of 3 MB bitmaps trimmed to 4 MB removes two.
        // Emptied lists stay in the map.
        for (final ArrayList<ManagedBitmap> freeBitmapList : freeBitmaps.values()) {
            final Iterator<ManagedBitmap> iter = freeBitmapList.iterator();
            while (iter.hasNext() && currentPoolBytes > targetBytes) {
                final ManagedBitmap bitmap = iter.next();
                currentPoolBytes -= byteSize(bitmap);
                bitmap.getBitmap().recycle();
                iter.remove();
            }
            if (currentPoolBytes <= targetBytes) {
                break;
            }
        }
    }

    public synchronized void clearPool() {
        trimToSize(0);
    }

    public synchronized void handleTrimMemory(final int level) {
        // Any level at or above RUNNING_CRITICAL, which includes the higher background levels,
        // empties the pool. RUNNING_LOW shrinks it to a quarter of the cap, and lower levels leave
        // it unchanged.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            clearPool();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            trimToSize(maxPoolBytes / 4);
        }
    }

    public synchronized void disposeAllBitmaps() {
        // Only pooled bitmaps are recycled; bitmaps that are handed out are not touched. The
        // counter is then reset to zero.
        for (final String key : freeBitmaps.keySet()) {
            final ArrayList<ManagedBitmap> freeBitmapList = freeBitmaps.get(key);
            if (freeBitmapList != null) {
                for (final ManagedBitmap bitmap : freeBitmapList) {
                    bitmap.getBitmap().recycle();
                }
            }
        }

        freeBitmaps.clear();
        currentPoolBytes = 0;
    }

    private static long byteSize(final ManagedBitmap bitmap) {
        // Actual pixel bytes, so a 100x100 ARGB_8888 bitmap counts 40,000.
        return bitmap.getBitmap().getByteCount();
    }

    private String getBitmapKey(final int width, final int height) {
        // For example, 1080 by 1920 gives "1080-1920". The config is left out of the key because
        // one manager uses a single config.
        return width + "-" + height;
    }

}

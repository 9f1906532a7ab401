package pdfviewer.bitmaps;

import android.graphics.Bitmap;

/**
 * A bitmap handed out by a {@link BitmapManager}. Recycling it gives it back to the manager's pool.
 */
public class ManagedBitmap {
    private final Bitmap bitmap;
    private final BitmapManager manager;
    private final String key;

    public ManagedBitmap(int width, int height, Bitmap.Config config, BitmapManager manager, String key) {
        this.bitmap = Bitmap.createBitmap(width, height, config);
        this.manager = manager;
        this.key = key;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getKey() {
        return key;
    }

    public void recycle() {
        if (!bitmap.isRecycled()) {
            manager.freeBitmap(this);
        }
    }
}

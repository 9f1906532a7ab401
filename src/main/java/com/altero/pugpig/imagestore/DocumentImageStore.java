/*
 * Declares a store of page bitmaps keyed by page number plus a size name. It can read an image
 * directly or in the background, and can remove one image, every size of a page, or all images.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.util.RunnableWith;

/**
 * Keeps page images, by page number and size name.
 */
public interface DocumentImageStore {
    void saveImage(Bitmap image, int pageNumber, String size);
    boolean hasImageForPageNumber(int pageNumber, String size);
    /**
     * The bitmap is delivered to finish rather than returned.
     */
    boolean threadedImageForPageNumber(int pageNumber, String size, int queue, RunnableWith<Bitmap> finish);
    Bitmap imageForPageNumber(int pageNumber, String size);
    Bitmap imageForPageNumber(int pageNumber, String size, int options);
    /**
     * Declared apart from removeAllImages, which deletes stored images rather than only freeing
     * memory.
     */
    void releaseMemory();
    void removeAllImages();
    void removeImageForPageNumber(int pageNumber, String size);
    void removeImagesForPageNumber(int pageNumber);
}

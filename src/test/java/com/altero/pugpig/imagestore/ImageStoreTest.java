/*
 * Runs one save, find and remove sequence against two page image stores: the disk store of a
 * document from the shared DocumentManager, and an InMemoryImageStore. Images are keyed by page
 * number and a size name, so page 2 holds two entries and page 3 holds one.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.util.Dispatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageStoreTest {
    private static void savesFindsAndDrops(DocumentImageStore store) throws InterruptedException {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        store.saveImage(image, 2, "full");
        store.saveImage(image, 2, "thumb");
        store.saveImage(image, 3, "full");
        // The disk store writes on the global queue; wait for the writes to be done.
        CountDownLatch written = new CountDownLatch(1);
        // A marker task posted after the saves counts the latch down; waiting on it, for 10
        // seconds at most, relies on the queue running tasks in posting order.
        Dispatch.globalQueue(0).post(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));

        assertTrue(store.hasImageForPageNumber(2, "full"));
        assertNotNull(store.imageForPageNumber(3, "full"));
        // Removing by page number drops every size name at once: both "full" and "thumb" of page 2
        // go, while page 3 stays.
        store.removeImagesForPageNumber(2);
        assertFalse(store.hasImageForPageNumber(2, "full"));
        assertFalse(store.hasImageForPageNumber(2, "thumb"));
        assertTrue(store.hasImageForPageNumber(3, "full"));
        store.removeAllImages();
        assertNull(store.imageForPageNumber(3, "full"));
    }

    @Test
    public void documentDiskStoreSavesFindsAndDropsPageImages() throws InterruptedException {
        ReaderTestSupport.initialise();
        // Unlike the in-memory case, this needs the library started, because the store comes from
        // a document in the shared manager.
        savesFindsAndDrops(DocumentManager.sharedManager().addDocumentWithUuid("images", new Date()).imageStore());
    }

    @Test
    public void inMemoryStoreSavesFindsAndDropsPageImages() throws InterruptedException {
        savesFindsAndDrops((DocumentImageStore) new InMemoryImageStore().init());
    }
}

/*
 * Checks that a named scrapbook copies pages from a downloaded edition to disk, so a new Scrapbook
 * opened on the same name sees the same pages in the same order. Removals persist the same way.
 * Each change that alters the page list posts one ScrapbookChangeNotification with the scrapbook
 * as its object; a repeated add posts nothing. Images saved through one instance's store become
 * visible to another instance on the same name.
 */
package com.altero.pugpig.scrapbooking;

import android.graphics.Bitmap;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.panemanagement.SinglePanePartitioning;
import com.altero.pugpig.ui.DownloadedEdition;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScrapbookTest {
    /**
     * Records the object of each notice; NotificationCenter calls `changed` by the name passed to
     * addObserver.
     */
    public static class Changes {
        final ArrayList<Object> posted = new ArrayList<Object>();

        public void changed(Notification notification) {
            posted.add(notification.object());
        }
    }

    @Test
    public void keepsAddedAndInsertedPagesOnDiskAndDropsRemovedOnes() throws Exception {
        Document edition = DownloadedEdition.download("2024-01-05");
        Changes changes = new Changes();
        NotificationCenter.addObserver(changes, "changed", Scrapbook.ScrapbookChangeNotification, null);

        // initWithPath returns a wider type, hence the cast; the name "saved" also picks the
        // folder on disk.
        Scrapbook scrapbook = (Scrapbook) new Scrapbook().initWithPath("saved");
        scrapbook.addPageNumber(4, edition);
        // Inserting page 1 at index 0 puts it before page 4, although it was added second.
        scrapbook.insertPageNumber(1, edition, 0);
        scrapbook.addPageNumber(4, edition); // already there
        // Two notices: the add and the insert. The duplicate add posted none.
        assertEquals(2, changes.posted.size());
        assertEquals(scrapbook, changes.posted.get(0));

        // A fresh instance has nothing in memory, so everything it shows was read back from disk.
        Scrapbook reopened = (Scrapbook) new Scrapbook().initWithPath("saved");
        assertEquals(2, reopened.dataSource().numberOfPages());
        assertEquals(1, reopened.documentPageNumberForIndex(0));
        assertEquals(4, reopened.documentPageNumberForIndex(1));
        File copy = new File(reopened.dataSource().urlForPageNumber(0).getPath());
        // The page's URL points at the scrapbook's own copy under KGScrapbooks/saved, not at the
        // edition's file.
        assertTrue(copy.getPath(), copy.exists() && copy.getPath().contains("KGScrapbooks/saved"));

        reopened.imageStore().saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, "2");
        // The save finishes later, so the test polls; the first instance sees the image because
        // both stores use the same scrapbook.
        ReaderTestSupport.waitFor(() -> scrapbook.imageStore().hasImageForPageNumber(0, "2"));
        assertNotNull(reopened.paneManagerWithClass(SinglePanePartitioning.class));

        // Removing index 0 drops page 1 and posts the third notice, leaving page 4 at index 0.
        reopened.removePageAtIndex(0);
        assertEquals(3, changes.posted.size());
        assertEquals(1, reopened.dataSource().numberOfPages());
        assertEquals(4, reopened.documentPageNumberForIndex(0));
        // A third instance confirms that the removal was written to disk.
        assertEquals(1, ((Scrapbook) new Scrapbook().initWithPath("saved")).dataSource().numberOfPages());
        NotificationCenter.removeObserver(changes, null, null);
    }
}

package com.belrevik;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = {ShadowArguments.class, ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class},
        instrumentedPackages = {"com.facebook.react.bridge"})
public class ReplicaReaderJobsTest {

    @Test
    public void singlePageModeStartsAtTheInitialPageAndMovesPageByPage() throws Exception {
        ReplicaReaderHost host = new ReplicaReaderHost();
        File pdf = host.writePdf("page.pdf", 100, 200);
        host.manager.setPublication(host.view, ReplicaReaderHost.publication(1, pdf.getPath(), pdf.getPath(), pdf.getPath(), pdf.getPath()));
        host.manager.setInitialPage(host.view, 2);
        ReplicaReaderHost.idle();

        ViewPager2 pager = host.pager();
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(Arrays.asList(102.0), host.lastActivePageIds());

        pager.setCurrentItem(3, false);
        ReplicaReaderHost.idle();
        assertEquals(Arrays.asList(103.0), host.lastActivePageIds());
    }
}

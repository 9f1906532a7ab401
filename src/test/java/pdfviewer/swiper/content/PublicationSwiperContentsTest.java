/*
 * Gives four pages four interstitial views at indices 0 to 3, with placements numbered 1 to 4. It
 * then lists the view tag at each swiper position in single-page and dual-page mode and compares
 * the two sequences.
 */
package pdfviewer.swiper.content;

import android.util.SparseArray;
import android.view.View;

import com.belrevik.InterstitialPlacement;
import com.belrevik.RCTInterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pdfviewer.source.ProgressiveDocumentSource;
import pdfviewer.swiper.PublicationData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PublicationSwiperContentsTest {

    @Test
    public void interstitialsFollowOddPagesOrTheLastOneInBothModes() throws Exception {
        RCTInterstitialManager interstitials = new RCTInterstitialManager();
        for (int i = 0; i < 4; i++) {
            interstitials.addInterstitialView(new View(RuntimeEnvironment.getApplication()), i);
        }
        interstitials.setInterstitialPlacements(Arrays.asList(new InterstitialPlacement("a", 1), new InterstitialPlacement("b", 2),
                new InterstitialPlacement("c", 3), new InterstitialPlacement("d", 4)));
        PublicationData data = new PublicationData(new ProgressiveDocumentSource(4, new SparseArray<>(), new HashMap<>()),
                null, interstitials);

        // The placements come after pages 1 to 4, counted from one. Pages 1 and 3 are odd and keep
        // theirs. Placement 2 is dropped. Placement 4 is even but follows the last page, so it
        // stays at the end.
        assertEquals(Arrays.asList("page-0", "interstitial-1", "page-1", "page-2", "interstitial-3", "page-3", "interstitial-4"),
                tags(new PublicationSwiperContentsSinglePageMode(data)));
        // Page indices are zero-based, and -1 is used where a spread has no page on that side.
        // Spreads ending at an odd page are followed by their interstitial, and the last
        // interstitial closes the list.
        assertEquals(Arrays.asList("spread--1-0", "interstitial-1", "spread-1-2", "interstitial-3", "spread-3--1", "interstitial-4"),
                tags(new PublicationSwiperContentsDualPageMode(data)));
    }

    private static List<String> tags(PublicationSwiperContents contents) throws IllegalSwiperIndexException {
        List<String> tags = new ArrayList<>();
        // Walks positions 0 to count-1, so any wrong count or invalid position fails the
        // comparison.
        for (int i = 0; i < contents.getNbOfSwiperElements(); i++) {
            tags.add(contents.getViewTagForSwiperPosition(i));
        }
        return tags;
    }
}

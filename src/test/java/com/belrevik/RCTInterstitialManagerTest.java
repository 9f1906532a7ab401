/*
 * Checks how RCTInterstitialManager pairs its child views with placements. With no native ids,
 * each view pairs with the placement at the index it was added at. After one view is tagged with a
 * native id naming a placement, only that named pair remains.
 */
package com.belrevik;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RCTInterstitialManagerTest {

    @Test
    public void viewsArePairedWithPlacementsByNativeIdElseByOrder() {
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        RCTInterstitialManager manager = new RCTInterstitialManager();
        manager.addInterstitialView(first, 0);
        manager.addInterstitialView(second, 1);
        manager.setInterstitialPlacements(Arrays.asList(new InterstitialPlacement("a", 1), new InterstitialPlacement("b", 3)));
        // Placements "a" (after page 1) and "b" (after page 3) go to the views added at indexes 0
        // and 1.
        assertSame(first, manager.getInterstitialAfterPageIndex(1));
        assertSame(second, manager.getInterstitialAfterPageIndex(3));

        // One view naming its placement turns pairing by order off.
        second.setTag(com.facebook.react.R.id.view_tag_native_id, "twipe-interstitial:a");
        // Removing and re-adding first makes the manager pair its views again now that second
        // carries a tag.
        manager.removeInterstitialView(first);
        manager.addInterstitialView(first, 0);
        assertSame(second, manager.getInterstitialAfterPageIndex(1));
        // No view names "b", so page 3 has no interstitial and only page 1 is listed.
        assertNull(manager.getInterstitialAfterPageIndex(3));
        assertEquals(Arrays.asList(1), manager.getSortedPageNumbersAfterWhichIsAnInterstitial());
    }
}

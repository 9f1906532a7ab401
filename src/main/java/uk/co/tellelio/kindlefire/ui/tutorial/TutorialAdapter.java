/*
 * Supplies the tutorial pager with one page per slide image plus a closing page. Positions below
 * LAST_TUTORIAL_SLIDE_POSITION get an image fragment built from the paired arrays, and that last
 * position gets LastSlideTutorialFragment.
 */
package uk.co.tellelio.kindlefire.ui.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import static uk.co.tellelio.kindlefire.util.Constants.LAST_TUTORIAL_SLIDE_POSITION;

public class TutorialAdapter extends FragmentPagerAdapter {

    private final int[] slideImages;
    private final int[] slideDescriptions;

    public TutorialAdapter(FragmentManager fm, int[] slideImages, int[] slideDescriptions) {
        super(fm);
        this.slideImages = slideImages;
        this.slideDescriptions = slideDescriptions;
    }

    public Fragment createFragment(int position) {
        if (position == LAST_TUTORIAL_SLIDE_POSITION) {
            return LastSlideTutorialFragment.init();
        } else {
            // The arrays are indexed by position, so they must hold an entry for every position
            // before the last one.
            return TutorialFragment.init(slideImages[position], slideDescriptions[position], position);
        }
    }

    @Override
    public int getCount() {
        // Five images give a count of 6, positions 0 to 5. Position 5 is the extra page and
        // matches LAST_TUTORIAL_SLIDE_POSITION.
        return slideImages.length + 1;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager does not already hold a
        // fragment for the position.
        return createFragment(position);
    }
}

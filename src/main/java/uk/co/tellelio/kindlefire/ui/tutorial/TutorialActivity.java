/*
 * Shows the accessibility tutorial as swipeable slides in a ViewPager, with a circle page
 * indicator, left and right arrows and a close button. currentPage is the shared state. The
 * page-change listener keeps it current, the arrows move relative to it, and it is saved and
 * restored when the activity is recreated. Each time a page is shown, it is reported to analytics
 * as a 1-based page number, and the arrow visibility and close-button accessibility are updated.
 */
package uk.co.tellelio.kindlefire.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.util.UiUtil;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

import static uk.co.tellelio.kindlefire.util.Constants.CURRENT_PAGE;
import static uk.co.tellelio.kindlefire.util.Constants.FIRST_TUTORIAL_SLIDE_POSITION;
import static uk.co.tellelio.kindlefire.util.Constants.LAST_TUTORIAL_SLIDE_POSITION;

public class TutorialActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Drawable ids, one per image slide. Index i pairs with slideDescriptions[i]. With five
     * entries the adapter shows six pages, because it adds the closing page.
     */
    private static final int[] slideImages = {
            R.drawable.tutorial_01, R.drawable.tutorial_02, R.drawable.tutorial_03, R.drawable.tutorial_04, R.drawable.tutorial_05
    };

    /**
     * String ids read aloud for each image slide. Must stay the same length and order as
     * slideImages.
     */
    private static final int[] slideDescriptions = {
            R.string.accessibility_tutorial_slide_1, R.string.accessibility_tutorial_slide_2, R.string.accessibility_tutorial_slide_3, R.string.accessibility_tutorial_slide_4, R.string.accessibility_tutorial_slide_5
    };

    private ViewPager pager;
    private LinearLayout closeButton;
    private LinearLayout leftArrow;
    private LinearLayout rightArrow;
    /**
     * 0-based index of the shown page. onPageSelected updates it and onSaveInstanceState saves it.
     */
    private int currentPage = FIRST_TUTORIAL_SLIDE_POSITION;

    /**
     * On the first slide, hides the left arrow. On the last slide, hides the right arrow and hides
     * the close button and its children from accessibility services. Other slides show both
     * arrows. Each case changes only the views it names.
     */
    private void updateNavigationVisibility(int slidePosition) {
        switch (slidePosition) {
            case FIRST_TUTORIAL_SLIDE_POSITION:
                leftArrow.setVisibility(View.INVISIBLE);
                ViewCompat.setImportantForAccessibility(closeButton, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
                break;
            case LAST_TUTORIAL_SLIDE_POSITION:
                rightArrow.setVisibility(View.INVISIBLE);
                ViewCompat.setImportantForAccessibility(closeButton, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                break;
            default:
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                ViewCompat.setImportantForAccessibility(closeButton, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.left_arrow:
                // Arrows move one page relative to currentPage. The pager then fires
                // onPageSelected, which updates currentPage, so it is not changed here.
                pager.setCurrentItem(currentPage - 1);
                break;
            case R.id.right_arrow:
                pager.setCurrentItem(currentPage + 1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before the views are set up, so the arrow state applied below matches the saved
        // page.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(CURRENT_PAGE);
        }

        UiUtil.lockOrientationForHandsets(TutorialActivity.this);
        setContentView(R.layout.activity_tutorial);
        setTitle(R.string.accessibility_tutorial_heading);

        pager = (ViewPager) findViewById(R.id.pager);
        closeButton = (LinearLayout) findViewById(R.id.close_button);
        leftArrow = (LinearLayout) findViewById(R.id.left_arrow);
        rightArrow = (LinearLayout) findViewById(R.id.right_arrow);
        closeButton.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager(), slideImages, slideDescriptions);
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);
        indicator.setViewPager(pager);

        // Sets the arrow state for the starting page before any page-change event arrives.
        updateNavigationVisibility(currentPage);

        // setViewPager makes the indicator the pager's listener, so other listeners are registered
        // through the indicator, which forwards the events.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Reports 1-based numbers, so position 0 becomes "Tutorial - page 1".
                AdobeAnalyticsHelper.trackTutorialState("Tutorial - page " + (currentPage + 1));
                updateNavigationVisibility(currentPage);
            }
        });

        // Reports the starting page on every create, including after recreation.
        AdobeAnalyticsHelper.trackTutorialState("Tutorial - page " + (currentPage + 1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under CURRENT_PAGE so onCreate can read it back.
        outState.putInt(CURRENT_PAGE, currentPage);
    }
}

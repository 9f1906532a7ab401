/*
 * LinearLayoutManager for the article carousel whose constructors pass straight to the base class
 * and which leaves accessibility events unfilled.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

public class CarouselLayoutManager extends LinearLayoutManager {

    public CarouselLayoutManager(Context context) {
        super(context);
    }

    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CarouselLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Not calling super skips the base class filling in the event, such as the range of visible
     * items.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // intentionally empty: the layout manager adds nothing to accessibility events
    }
}

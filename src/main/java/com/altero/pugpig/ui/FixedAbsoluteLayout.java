package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * An AbsoluteLayout whose size is the frame it is given, not the extent of its children. Each
 * child is measured at its own frame size, so views placed with ViewUtils keep their frames.
 */
public class FixedAbsoluteLayout extends AbsoluteLayout {

    public FixedAbsoluteLayout(Context context) {
        super(context);
    }

    public FixedAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A frame size set in the layout params wins; without one the parent's offer is taken.
        ViewGroup.LayoutParams own = getLayoutParams();
        int width = (own != null && own.width >= 0) ? own.width : getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = (own != null && own.height >= 0) ? own.height : getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                child.measure(childSpec(lp.width, width), childSpec(lp.height, height));
            }
        }

        setMeasuredDimension(width, height);
    }

    private static int childSpec(int size, int parentSize) {
        if (size >= 0)
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        if (size == ViewGroup.LayoutParams.MATCH_PARENT)
            return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
    }
}

package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The design library's tab strip, with the content description of a tab's custom view settable
 * by position (the section rail describes its tabs for accessibility).
 */
public class TurnerTabLayout extends TabLayout {
    public TurnerTabLayout(Context context) {
        super(context);
    }

    public TurnerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TurnerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomViewContentDescription(int position, String contentDescription) {
        Tab tab = getTabAt(position);
        View customView = tab != null ? tab.getCustomView() : null;
        if (customView != null) {
            customView.setContentDescription(contentDescription);
        }
    }
}

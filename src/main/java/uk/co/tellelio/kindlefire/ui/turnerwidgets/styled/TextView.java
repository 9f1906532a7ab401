/*
 * Text view that applies a TurnerTextStyle typeface, all-caps flag and sp text size, and can
 * announce a heading level to accessibility services. applyTextStyle runs after each superclass
 * constructor and stores the heading level read from the attributes;
 * onInitializeAccessibilityNodeInfo later appends the matching spoken string to the node's text.
 */
package uk.co.tellelio.kindlefire.ui.turnerwidgets.styled;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.accessibility.AccessibilityNodeInfo;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle;

/**
 * TextView component, extends {@link android.widget.TextView} and applies a {@link uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle}
 */
public class TextView extends android.widget.TextView
{

    /**
     * Heading level from index 3 of the TurnerTextStyle attributes; 0, the default, means no
     * heading text is added.
     */
    private int headingLevel;

    public TextView(Context context)
    {
        super(context);
        applyTextStyle(context, null);
    }

    public TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTextStyle(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTextStyle(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTextStyle(context, attrs);
    }

    private void applyTextStyle(Context context, AttributeSet attrs)
    {
        TurnerTextStyle styleFromAttributes = TurnerTextStyle.getStyleFromAttributes(context, attrs);
        setTypeface(styleFromAttributes.getTypeface(context));

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TurnerTextStyle);

        boolean allCaps = ta.getBoolean(2, styleFromAttributes.isUpperCase());
        // A fractional style size such as 16.8 is truncated to 16 sp.
        int textSize = ta.getInt(1, (int) styleFromAttributes.getSize(context));

        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setAllCaps(allCaps);

        // Read before recycle, because the TypedArray must not be used once it has gone back to
        // the pool.
        headingLevel = ta.getInt(3, 0);
        ta.recycle();
    }

    /**
     * Maps levels 1 to 4 to string resources, with 3 and 4 using different resources; any other
     * value yields an empty string.
     */
    private String getHeadingLevelText()
    {
        String headingLevelText = "";

        switch (headingLevel)
        {
            case 1:
                headingLevelText = getContext().getString(R.string.accessibility_heading_level_one);
                break;
            case 2:
                headingLevelText = getContext().getString(R.string.accessibility_heading_level_two);
                break;
            case 3:
                headingLevelText = getContext().getString(R.string.accessibility_heading_level_three_link);
                break;
            case 4:
                headingLevelText = getContext().getString(R.string.accessibility_heading_level_three);
                break;
        }

        return headingLevelText;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);

        // With level 2, for example, the node text becomes the view's text followed by the
        // level-two string, so a screen reader speaks both.
        if (headingLevel > 0)
        {
            info.setText(getText() + getHeadingLevelText());
        }
    }
}

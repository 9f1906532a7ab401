/*
 * Switch that applies a TurnerTextStyle typeface, all-caps flag and text size right after the
 * superclass constructor. Caps and size set directly in the TurnerTextStyle attributes take
 * priority over the values of the style built from the same attributes.
 */
package uk.co.tellelio.kindlefire.ui.turnerwidgets.styled;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle;

/**
 * Switch component, extends {@link android.widget.Switch} and applies a {@link uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle}
 */
public class Switch extends android.widget.Switch
{

    public Switch(Context context)
    {
        super(context);
        applyTextStyle(context, null);
    }

    public Switch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTextStyle(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTextStyle(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Switch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTextStyle(context, attrs);
    }

    private void applyTextStyle(Context context, AttributeSet attrs)
    {
        TurnerTextStyle styleFromAttributes = TurnerTextStyle.getStyleFromAttributes(context, attrs);
        setTypeface(styleFromAttributes.getTypeface(context));

        // With attrs null, as in the one-argument constructor, no XML values exist, so the style's
        // values are returned as the defaults below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TurnerTextStyle);

        boolean allCaps = ta.getBoolean(2, styleFromAttributes.isUpperCase());
        // The int cast truncates the style's float size, for example 13.8 to 13, and
        // setTextSize(float) applies it in scaled pixels.
        int textSize = ta.getInt(1, (int) styleFromAttributes.getSize(context));

        ta.recycle();

        setTextSize(textSize);
        setAllCaps(allCaps);
    }
}

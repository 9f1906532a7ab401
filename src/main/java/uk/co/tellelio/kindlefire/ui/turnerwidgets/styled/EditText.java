/*
 * Edit text that applies a TurnerTextStyle typeface, all-caps flag and text size once the
 * superclass constructor has finished. An all-caps flag or size given directly in the
 * TurnerTextStyle XML attributes wins, and otherwise the values of the style built from those
 * attributes are used.
 */
package uk.co.tellelio.kindlefire.ui.turnerwidgets.styled;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle;

/**
 * EditText component, extends {@link android.widget.EditText} and applies a {@link uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle}
 */
public class EditText extends android.widget.EditText
{

    public EditText(Context context)
    {
        super(context);
        applyTextStyle(context, null);
    }

    public EditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTextStyle(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTextStyle(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTextStyle(context, attrs);
    }

    private void applyTextStyle(Context context, AttributeSet attrs)
    {
        TurnerTextStyle styleFromAttributes = TurnerTextStyle.getStyleFromAttributes(context, attrs);
        setTypeface(styleFromAttributes.getTypeface(context));

        // A null attrs, as from the one-argument constructor, means nothing comes from XML, so the
        // defaults from the style are used for both reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TurnerTextStyle);

        boolean allCaps = ta.getBoolean(2, styleFromAttributes.isUpperCase());
        // The style's float size is cast to int, so a size of 15.6 is applied as 15.
        int textSize = ta.getInt(1, (int) styleFromAttributes.getSize(context));

        ta.recycle();

        // The unit is given explicitly as sp, which is the same unit the one-argument setTextSize
        // uses.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setAllCaps(allCaps);
    }
}

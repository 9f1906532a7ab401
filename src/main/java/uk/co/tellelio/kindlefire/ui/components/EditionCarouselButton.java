/*
 * Layout-based button with an icon and a label that presents itself to focus navigation and
 * accessibility services as one control. Its child views are bound after inflation, and the
 * setters fill them from resource ids.
 */
package uk.co.tellelio.kindlefire.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

public class EditionCarouselButton extends LinearLayout
{
    @Bind(R.id.action_icon) ImageView actionIcon;
    @Bind(R.id.action_text) TextView actionText;
    
    public EditionCarouselButton(Context context)
    {
        super(context);
    }
    
    public EditionCarouselButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public EditionCarouselButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * This super constructor exists only from API 21, hence the target annotation; the other three
     * constructors do not need it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditionCarouselButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Binding must come first because the fields stay null until here, so setActionIcon and
        // setActionText need the button to have finished inflating.
        ButterKnife.bind(this);

        // The button itself takes focus and is announced, while the icon and text are excluded, so
        // a screen reader reads the whole button once instead of stepping through its children.
        ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setFocusable(true);

        ViewCompat.setImportantForAccessibility(actionIcon, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        actionIcon.setFocusable(false);

        ViewCompat.setImportantForAccessibility(actionText, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        actionText.setFocusable(false);
    }

    public void setActionIcon(@DrawableRes int drawableId)
    {
        actionIcon.setImageResource(drawableId);
    }
        
    public void setActionText(@StringRes int stringId)
    {
        actionText.setText(stringId);
    }
}

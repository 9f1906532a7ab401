package uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponent;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.util.OnCloseListener;

import unnamed.NudgeCloseClickFactory;

/**
 * Base nudge view, handles the show/hide transitions and a close button
 */
public class NudgeView extends RelativeLayout implements HideableComponent
{

    private String uniqueTag;
    private NudgeView self = this;

    private TextView descriptionView;

    private String description;
    private boolean closeButtonEnabled = true;

    private ImageView closeButton;
    private OnCloseListener closeListener;

    private Animation slideOutAnimation;
    private Animation slideInAnimation;

    public NudgeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        readStyleAttributes(context, attrs);
        setupViews(context);
    }

    public NudgeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        readStyleAttributes(context, attrs);
        setupViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NudgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        readStyleAttributes(context, attrs);
        setupViews(context);
    }

    /**
     * Inflates the given layout and reads no attributes. The description stays null, the close
     * button stays enabled and uniqueTag stays null.
     */
    public NudgeView(Context context, int layoutResId)
    {
        super(context);

        LayoutInflater.from(context).inflate(layoutResId, this);
        setupViews(context);
    }

    public NudgeView(Context context, String uniqueTag)
    {
        super(context);
        readStyleAttributes(context, null);
        setupViews(context);

        // Assigned after readStyleAttributes, so the tag passed in replaces any tag read from
        // attributes.
        this.uniqueTag = uniqueTag;
    }

    /**
     * Must run after the layout is inflated, because the close button and description lookups
     * depend on it. Both may be absent from the layout.
     */
    private void setupViews(Context context)
    {
        closeButton = (ImageView) findViewById(R.id.close_button);
        descriptionView = (TextView) findViewById(R.id.description_text);

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.nudge_slide_show);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.nudge_slide_hide);

        if (closeButton != null)
        {
            closeButton.setOnClickListener(NudgeCloseClickFactory.create(this));
        }

        // GONE is set only when the slide-out ends, so the nudge stays drawn while it animates.
        // show() relies on GONE to decide whether to slide in.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                self.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // VISIBLE is set as the slide-in starts so the animation can be seen.
        slideInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                self.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // A null or empty description keeps the text defined in the layout.
        if (!TextUtils.isEmpty(description) && description != null && descriptionView != null)
        {
            descriptionView.setText(description);
        }

        if (!closeButtonEnabled && closeButton != null)
        {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Indices read: 1 description, 2 close button enabled (default true), 3 layout name, 4 unique
     * tag. Values are copied out before recycle, and the layout is inflated afterwards.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NudgeView);

        String layoutName = ta.getString(3);
        description = ta.getString(1);
        closeButtonEnabled = ta.getBoolean(2, true);
        uniqueTag = ta.getString(4);

        ta.recycle();

        // The layout is looked up by its name in the app package. If no layout has that name,
        // getIdentifier returns 0 and inflation throws Resources.NotFoundException.
        if (layoutName != null)
        {
            int layoutResourceId = getResources().getIdentifier(layoutName, "layout", context.getPackageName());
            LayoutInflater.from(context).inflate(layoutResourceId, this);
        }
    }

    /**
     * Reached from the close button through dispatchClose. Hides the nudge and fires the close
     * callback.
     */
    private void onCloseClicked(View v)
    {
        hide();
    }

    /**
     * Dispatch the close event from the widget. This is necessary because the event arrives
     * from generated code, which cannot access private members on the view, so this "backdoor"
     * is provided
     *
     * @param nudge the nudge instance to notify
     * @param view  the view originating the call
     */
    public static void dispatchClose(NudgeView nudge, View view)
    {
        nudge.onCloseClicked(view);
    }

    /**
     * Get the close button {@link android.widget.ImageView} instance.
     *
     * @return the close button view
     */
    public ImageView getCloseButton()
    {
        return closeButton;
    }

    @Override
    public String getUniqueTag()
    {
        return uniqueTag;
    }

    /**
     * The close listener is notified right away, not when the slide-out ends.
     */
    @Override
    public void hide()
    {
        startAnimation(slideOutAnimation);

        if (closeListener != null)
        {
            closeListener.onClose();
        }
    }

    /**
     * Hides the close button
     */
    public void hideCloseButton()
    {
        if (closeButton != null)
        {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the nudge without triggering the close callback.
     */
    public void hideWithoutCloseCallback()
    {
        // Same slide-out as hide(), but the close listener is not notified.
        startAnimation(slideOutAnimation);
    }

    /**
     * Check if close button is visible
     *
     * @return true if close button is visible, false otherwise
     */
    public boolean isCloseButtonVisible()
    {
        return closeButton != null && closeButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Stays true while the slide-out runs, because GONE is set only when it ends.
     */
    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }

    /**
     * Set the description of the nudge; if not set, the value specified via the xml will be used
     *
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        // Does nothing when the layout has no description_text view. Null or empty text is applied
        // as given.
        if (descriptionView != null)
        {
            descriptionView.setText(description);
        }
    }

    /**
     * Set the callback for the {@link uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.NudgeView#hide()}
     *
     * @param onCloseListener the close listener to set
     */
    public void setOnCloseListener(OnCloseListener onCloseListener)
    {
        this.closeListener = onCloseListener;
    }

    /**
     * Only a GONE nudge slides in. A VISIBLE or INVISIBLE one is left as it is.
     */
    public void show()
    {
        if (getVisibility() == GONE)
        {
            startAnimation(slideInAnimation);
        }
    }
}

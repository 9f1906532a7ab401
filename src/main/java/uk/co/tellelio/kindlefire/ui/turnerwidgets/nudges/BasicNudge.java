package uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import uk.co.tellelio.kindlefire.R;

import unnamed.NudgeActionClickFactory;

/**
 * A basic nudge with a headline and a button
 */
public class BasicNudge extends NudgeView
{

    /**
     * Listener trigerred when the action button is clicked
     */
    public interface OnNudgeActionListener
    {
        void onStartNudgeAction();
    }

    private TextView headlineView;
    private String headline;
    private OnNudgeActionListener actionListener;

    /**
     * The attribute constructors read the headline before bindViews so it can be applied. The
     * layout-id and tag constructors skip this, so their headline stays null.
     */
    public BasicNudge(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        bindViews();
    }

    public BasicNudge(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs);
        bindViews();
    }

    public BasicNudge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        readStyleAttributes(context, attrs);
        bindViews();
    }

    public BasicNudge(Context context, int layoutResId)
    {
        super(context, layoutResId);
        bindViews();
    }

    public BasicNudge(Context context, String uniqueTag)
    {
        super(context, uniqueTag);
        bindViews();
    }

    /**
     * Both views are optional in the inflated layout, and each use is guarded. A null or empty
     * headline keeps the text the layout already defines.
     */
    private void bindViews()
    {
        headlineView = (TextView) findViewById(R.id.headline_text);
        View actionButton = findViewById(R.id.action_button);

        if (!TextUtils.isEmpty(headline) && headlineView != null)
        {
            headlineView.setText(headline);
        }

        if (actionButton != null)
        {
            actionButton.setOnClickListener(NudgeActionClickFactory.create(this));
        }
    }

    /**
     * Reads index 0 of the NudgeView styleable as the headline. NudgeView itself reads indices 1
     * to 4.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NudgeView);

        headline = ta.getString(0);
        ta.recycle();
    }

    /**
     * Reached from the action button through dispatchAction. It only notifies the action listener,
     * if one is set, and does not hide the nudge.
     */
    private void onCloseClicked(View v)
    {
        if (actionListener != null)
        {
            actionListener.onStartNudgeAction();
        }
    }

    /**
     * Dispatch the action from the widget. This is necessary because the event arrives
     * from generated code, which cannot access private members on the view, so this "backdoor"
     * is provided
     *
     * @param nudge the nudge instance to notify
     * @param view  the view originating the call
     */
    public static void dispatchAction(BasicNudge nudge, View view)
    {
        // nudge must not be null. The view argument is passed on but not used.
        nudge.onCloseClicked(view);
    }

    /**
     * Remove the listener
     */
    public void removeOnNudgeActionListener()
    {
        actionListener = null;
    }

    /**
     * Set the headline of the nudge; if not set, the value specified via the xml will be used
     *
     * @param description the headline to set
     */
    public void setHeadline(String description)
    {
        // Does nothing when the layout has no headline_text view. Null or empty text is applied as
        // given.
        if (headlineView != null)
        {
            headlineView.setText(description);
        }
    }

    /**
     * Listener trigerred when the action button is clicked
     *
     * @param onNudgeActionListener the listener to set
     */
    public void setOnNudgeActionListener(OnNudgeActionListener onNudgeActionListener)
    {
        // Only one listener is held, so a new one replaces the previous one. Passing null has the
        // same effect as removeOnNudgeActionListener.
        this.actionListener = onNudgeActionListener;
    }
}

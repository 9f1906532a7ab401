/*
 * Compound view that inflates a fixed layout holding a title and a summary text view and fills
 * both from the LoginOption XML attributes. Each constructor hands its arguments to RelativeLayout
 * and then runs the same initialisation, so the child views exist before any caller can use the
 * view.
 */
package uk.co.tellelio.kindlefire.ui.prefs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.tellelio.kindlefire.R;

/**
 * A UI component which presents a title and a summary.
 */
public class LoginOption extends RelativeLayout
{
    private TextView titleView;
    private TextView summaryView;

    public LoginOption(Context context)
    {
        super(context);
        initView(context, null);
    }

    public LoginOption(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoginOption(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginOption(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs)
    {
        // Inflating into this has to happen first, because the lookups below find nothing until
        // the layout's children are attached.
        inflate(context, R.layout.preference_generic_login_option, this);
        titleView = (TextView) findViewById(R.id.loginOptionTitle);
        summaryView = (TextView) findViewById(R.id.loginOptionSummary);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoginOption);
        // Indices 0 and 1 of the LoginOption styleable; a missing attribute gives null, which
        // leaves that text empty.
        titleView.setText(ta.getText(0));
        summaryView.setText(ta.getText(1));

        ta.recycle();
    }
}

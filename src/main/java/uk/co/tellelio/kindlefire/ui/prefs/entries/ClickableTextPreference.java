/*
 * Shows a title and a line of clickable text, and passes that text to a callback when the row or
 * the text is clicked. The constructor reads the title, the text and a callback class name from
 * XML attributes, and builds the callback once by reflection. onBindView wires both click targets
 * to this object's onClick on every bind.
 */
package uk.co.tellelio.kindlefire.ui.prefs.entries;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.callbacks.PreferenceCallback;

public class ClickableTextPreference extends Preference implements View.OnClickListener{

    private PreferenceCallback callback;

    //Attributes
    private String title;
    private String text;
    private String callbackPath;

    public ClickableTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickableTextPreference);

        //Read attributes from TypedArray
        this.title = a.getString(2);
        this.text = a.getString(3);
        loadCallback(a.getString(0));

        a.recycle();
    }

    private void loadCallback(String classUrl) {
        // The simple class name from the attribute is prefixed with the callbacks package, and the
        // full name is kept in callbackPath.
        this.callbackPath = PreferenceCallback.CLASS_PATH + "." + classUrl;
        if (this.callbackPath != null) {
            try {
                // The class must implement PreferenceCallback and have an accessible no-argument
                // constructor; if it cannot be created, callback stays null and clicks do nothing.
                this.callback = (PreferenceCallback) Class.forName(this.callbackPath).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                // The callback stays unset if it can't be created
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView mClickableText = (TextView) view.findViewById(R.id.clickableText);
        TextView mTitle = (TextView) view.findViewById(R.id.title);

        mClickableText.setClickable(true);

        if (mClickableText != null) {
            mClickableText.setText(this.text);
            // The row and the text view both get this listener, so a tap anywhere in the row runs
            // the same callback.
            view.setOnClickListener(this);
            mClickableText.setOnClickListener(this);
        }
        if (mTitle != null) {
            mTitle.setText(this.title);
        }
    }

    @Override
    public void onClick(View view) {
        if (this.callback != null) {
            // The displayed text is passed as a second argument, so one callback class can act on
            // whichever text the row shows.
            this.callback.execute(this.getContext(), this.text);
        }
    }
}

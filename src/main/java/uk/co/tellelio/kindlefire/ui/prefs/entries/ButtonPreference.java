/*
 * Builds a settings row with a title, summary and button, and runs a callback with the
 * preference's context when the button is clicked. The constructor copies text, a highlight flag
 * and a callback class name from XML attributes into fields, and builds the callback once by
 * reflection. onBindView copies the stored strings into the row each time the view is bound, hides
 * an empty title or summary, and makes this object the button's click listener.
 */
package uk.co.tellelio.kindlefire.ui.prefs.entries;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.callbacks.PreferenceCallback;

/**
 * A type of {@link android.preference.Preference} which can launch an action when clicked.
 * </p>
 * Fetches callback from the attached {@link uk.co.tellelio.kindlefire.prefs.callbacks}.
 */
public class ButtonPreference extends Preference implements View.OnClickListener {

    /**
     * Stays null when no class name is given or the class cannot be created; onClick then does
     * nothing.
     */
    private PreferenceCallback callback;
    /**
     * Kept so onBindView can resolve the highlight colour from resources.
     */
    private Context context;

    //Attributes
    private String title;
    private String summary;
    private String buttonText;
    private boolean highlighted;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        // Every value is copied into a field before the array is recycled below, because a
        // recycled TypedArray must not be read again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonPreference);

        //Read attributes from TypedArray
        this.title = a.getString(2);
        this.summary = a.getString(1);
        this.buttonText = a.getString(3);
        this.highlighted = a.getBoolean(4, false);
        loadCallback(a.getString(0));

        a.recycle();
    }

    /**
     * Load a {@link uk.co.tellelio.kindlefire.prefs.callbacks.PreferenceCallback} from given
     * class name.
     * @param classUrl the class name of the callback
     */
    private void loadCallback(String classUrl) {
        if (classUrl != null) {
            // The attribute holds only a simple class name, which is appended to the callbacks
            // package, so "Foo" becomes CLASS_PATH + ".Foo".
            String url = PreferenceCallback.CLASS_PATH + "." + classUrl;
            if (url != null) {
                try {
                    // The named class must implement PreferenceCallback and have an accessible
                    // no-argument constructor, because newInstance is used and the result is cast.
                    callback = (PreferenceCallback) Class.forName(url).newInstance();
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    // The callback stays unset if it can't be created
                }
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        Button mButton = (Button) view.findViewById(R.id.prefButton);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        TextView mSummary = (TextView) view.findViewById(R.id.summary);

        // Each lookup is null-checked, so the preference still binds with a layout that lacks any
        // of these ids.
        if (mButton != null) {
            mButton.setText(buttonText);
            mButton.setOnClickListener(this);
        }
        if (mTitle != null) {
            // Empty or missing text sets the view to GONE, so it takes no space in the row.
            if (TextUtils.isEmpty(title)) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setText(this.title);
            }
        }
        if (mSummary != null) {
            if (TextUtils.isEmpty(summary)) {
                mSummary.setVisibility(View.GONE);
            } else {
                mSummary.setText(this.summary);
            }
        }

        //Highlight view if necessary
        if (highlighted) {
            view.setBackgroundColor(context.getResources()
                    .getColor(R.color.TurnerGreyLight));
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.execute(this.getContext());
        }
    }
}

/*
 * Category header that uses its own layout and shows a title read from a custom XML attribute.
 * readAttributes, called from the constructors that take attributes, sets the layout and stores
 * the title, and onBindView writes that title into the view on each bind.
 */
package uk.co.tellelio.kindlefire.ui.prefs.entries;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import uk.co.tellelio.kindlefire.R;

public class TurnerPreferenceCategory extends PreferenceCategory{

    private String title;

    public TurnerPreferenceCategory(Context context) {
        // Reads no attributes, so the framework's layout is kept and title stays null.
        super(context);
    }

    public TurnerPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TurnerPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The layout is set before any binding, so onBindView looks up R.id.title in this layout.
        this.setLayoutResource(R.layout.preference_category_default);
        TypedArray tA = context.obtainStyledAttributes(attrs, R.styleable.TurnerPreferenceCategory);
        title = tA.getString(0);
        tA.recycle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        if (mTitle != null) {
            // A null title sets empty text, unlike ButtonPreference, which hides an empty title.
            mTitle.setText(this.title);
        }
    }
}

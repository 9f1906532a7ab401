/*
 * A horizontal progress bar with a fixed range of 0 to 100, fed by a fractional value.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);

        this.setMax(100);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);

        this.setMax(100);
    }

    public void setProgress(float progress) {
        // The fraction is scaled to percent and truncated: 0.456 gives 45, so the expected input
        // range is 0 to 1.
        super.setProgress((int)(100 * progress));
        invalidate();
    }
}

package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 
 * Simple activity indicator.
 *
 */
public class ActivityIndicatorView extends RelativeLayout {
	/**
	 * A new ProgressBar is created each time the style changes, because the style can only be set
	 * at construction.
	 */
	private ProgressBar progressView;
	
	public ActivityIndicatorView(Context context) {
		super(context);
		init();
	}

	public ActivityIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActivityIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setGravity(Gravity.CENTER);
		setStyleForColor(Color.BLACK);
	}

	/**
     * Sets the style of the activity indicator (based on the color of the view)
     *
     * @param color The color of the view under the indicator
     */
	public void setStyleForColor(int color) {
		float hsv[] = new float[3];
		Color.colorToHSV(color, hsv);

		// The spinner is 40 dp square. For example, at a density of 2.0 it is 80 px.
		int spinnerSize = (int)( 40 * ViewUtils.screenDensity());
		// hsv[2] is the brightness value from 0 to 1. Any colour below full brightness, such as
		// black at 0, gets the large style. Only colours at 1, such as white, get the inverse
		// style.
		int progressStyle = hsv[2] < 1.f ? android.R.attr.progressBarStyleLarge : android.R.attr.progressBarStyleLargeInverse;

		// The old spinner is removed first so that only one is ever shown.
		if (progressView != null) {
			removeViewInLayout(progressView);
		}
		
		progressView = new ProgressBar(getContext(), null, progressStyle);
		addView(progressView, new RelativeLayout.LayoutParams(spinnerSize, spinnerSize));
	}

}

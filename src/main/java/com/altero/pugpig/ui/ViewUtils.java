/*
 * Static helpers that place Android views from a Rect frame (origin plus size) and adjust their
 * look. The addSubview overloads and setViewFrame turn a frame into layout params for the parent's
 * layout type and call layout() at once, so the child has bounds before the next layout pass.
 * Other helpers use reflection for calls that may be missing, read a view's background colour,
 * apply alpha or corner radius, and lazily cache the screen density. The static state is the
 * density and the setAlpha support flags, each filled on first use.
 */
package com.altero.pugpig.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.pugpig.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	// Flexible layout flags
	static final int FlexibleLeftMargin		= 0x1;
	static final int FlexibleWidth			= 0x2;
	static final int FlexibleRightMargin	= 0x4;
	static final int FlexibleTopMargin		= 0x8;
	static final int FlexibleHeight			= 0x10;
	static final int FlexibleBottomMargin	= 0x20;

	
	// Adds sub view to parent at a specific frame.
	static void addSubview(ViewGroup parent, View child, Rect frame) {
		// Float frame values are truncated by the int casts, so an origin x of 10.7 becomes 10.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int) frame.size.width, (int) frame.size.height, (int)frame.origin.x, (int)frame.origin.y);
		// Gives the child bounds now, with right and bottom as origin plus size, rather than
		// waiting for the parent's next layout pass.
		child.layout(lp.x, lp.y, lp.x+lp.width, lp.y+lp.height);
		parent.addView(child, lp);
	}

	
	// Adds sub view to parent at a specific frame, with automatic horizontal and/or vertical centering.
	static void addSubview(ViewGroup parent, View child, Rect frame, int flexibleFlags) {
		// Stays null unless the parent is a RelativeLayout or a FrameLayout.
		ViewGroup.MarginLayoutParams marginParams = null;
		
		if (parent instanceof RelativeLayout) {
			int parentWidth = parent.getWidth();
			int parentHeight = parent.getHeight();
			float width = frame.size.width;
			float height = frame.size.height;
			float leftMargin = frame.origin.x;
			// The missing margins come from the parent's current size: in a 400 px wide parent, a
			// frame at x 50 and width 100 leaves a right margin of 250.
			float rightMargin = parentWidth - width - leftMargin;
			float topMargin = frame.origin.y;
			float bottomMargin = parentHeight - height - topMargin;

			// A flexible width or height becomes MATCH_PARENT; the constant survives the trip
			// through float and back to int unchanged.
			float layoutWidth = (flexibleFlags & FlexibleWidth) != 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : width;
			float layoutHeight = (flexibleFlags & FlexibleHeight) != 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : height;
			
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams((int)layoutWidth, (int)layoutHeight);
			
			final int mask = (FlexibleLeftMargin | FlexibleRightMargin);
			relativeParams.alignWithParent = true;
			
			if ((flexibleFlags & FlexibleWidth) != 0) {
				// width filling parent
			} else if ((flexibleFlags & FlexibleLeftMargin) != 0) {
				// With both margins flexible, the smaller margin is removed from each side and the
				// view is centred: left 50 and right 250 become 0 and 200.
				if ((flexibleFlags & FlexibleRightMargin) != 0) {
					// horizontally centered
					float xMargin = Math.min(leftMargin, rightMargin);
					leftMargin -= xMargin;
					rightMargin -= xMargin;
					relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				} else {
					// anchored on right
					leftMargin = 0;
					// Anchored on the right, only the right margin is kept.
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			} else {
				// anchored on left
				rightMargin = 0;
				// No horizontal flags: anchored on the left, keeping only the left margin.
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

			// Vertical placement follows the same rules as the horizontal placement above, using
			// the top, height and bottom flags.
			if ((flexibleFlags & FlexibleHeight) != 0) {
				// height filling parent
			} else if ((flexibleFlags & FlexibleTopMargin) != 0) {
				if ((flexibleFlags & FlexibleBottomMargin) != 0) {
					// vertically centered
					float yMargin = Math.min(topMargin, bottomMargin);
					topMargin -= yMargin;
					bottomMargin -= yMargin;
					relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					// anchored on bottom
					topMargin = 0;
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
			} else {
				// anchored on top
				bottomMargin = 0;
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}

			relativeParams.setMargins((int)leftMargin, (int)topMargin, (int)rightMargin, (int)bottomMargin);
			marginParams = relativeParams;
		} else if (parent instanceof FrameLayout) {
			// A FrameLayout parent ignores the frame and flags; the child fills the parent,
			// centred.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			marginParams = frameParams;
		}

		// Each component is cast before adding, so the right edge is int(x) + int(width).
		child.layout((int)frame.origin.x, (int)frame.origin.y, (int)frame.origin.x+(int)frame.size.width, (int)frame.origin.y+(int)frame.size.height);
		
		parent.addView(child, marginParams);
	}

	
	/**
	 * Looks up a public setOverScrollMode(int) by reflection and passes the mode value 2; when the
	 * method is absent or the call fails, the exception is swallowed and the view is left
	 * unchanged.
	 */
	static void disableViewOverscroll(View view) {
		try {
			Method m  = view.getClass().getMethod("setOverScrollMode", int.class);
			m.invoke(view, 2);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns TRANSPARENT when there is no background or it is neither a PaintDrawable nor a
	 * ColorDrawable. For a ColorDrawable it first tries a public getColor() and then the private
	 * mUseColor field of its constant state; any failure, including a null state, leaves
	 * TRANSPARENT.
	 */
	static int getBackgroundColor(View view) {
		int color = android.graphics.Color.TRANSPARENT;
		Drawable drawable = view.getBackground();
		if (drawable != null) {
			if (PaintDrawable.class.isAssignableFrom(drawable.getClass())) {
				color = ((PaintDrawable) drawable).getPaint().getColor();
			} else if (ColorDrawable.class.isAssignableFrom(drawable.getClass())) {
				try {
					// Try to call the 'getColor' method directly.
					Method m = drawable.getClass().getMethod("getColor");
					color = (Integer) m.invoke(drawable);
				} catch (Exception e) {
					// Use reflection to try to look up the private mUseColor field.
					Drawable.ConstantState state = drawable.getConstantState();
					try {
						Field field = state.getClass().getDeclaredField("mUseColor");
						field.setAccessible(true);
						color = field.getInt(state);
					} catch (Exception e1) {
					}
				}
			}
		}
		return color;
	}

	
	// Returns the view's frame assuming it's enclosed in an AbsoluteLayout.
	static Rect getViewFrame(View view) {
		// The cast throws ClassCastException unless the view's params are AbsoluteLayout params.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		// The Rect arguments are x, y, width, height.
		return new Rect(lp.x, lp.y, lp.width, lp.height);
	}

	
	// Changes the alpha on all of a view's subviews recursively.
	private static void recursiveSetAlpha(View view, int alpha) {
		// Every visited view gets its background alpha set, in the 0 to 255 range used by
		// Drawable.setAlpha. Only ViewGroups recurse; ImageView, TextView and ProgressBar are
		// matched first and end the descent.
		Drawable background = view.getBackground();
		if (background != null) {
			background.setAlpha(alpha);
		}

		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setAlpha(alpha);
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// withAlpha applies the new alpha to every state colour in the list.
			textView.setTextColor(textView.getTextColors().withAlpha(alpha));
		} else if (view instanceof ProgressBar) {
			ProgressBar progressBar = (ProgressBar) view;
			progressBar.getProgressDrawable()
			           .setAlpha(alpha);
		} else if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int index = 0; index < count; index++) {
				recursiveSetAlpha(((ViewGroup) view).getChildAt(index), alpha);
			}
		}
	}

	/**
	 * Zero means not loaded yet.
	 */
	private static float screenDensity = 0;

	// Loads and returns the device's screen density.
	static float screenDensity() {
		if (screenDensity == 0) {
			// The first call needs Application.context() to be available; after that the cached
			// value is returned.
			screenDensity = Application.context()
			                           .getResources()
			                           .getDisplayMetrics().density;
		}
		return screenDensity;
	}

	// Sets the alpha for a view, if View.setAlpha is available.
	private static boolean setAlphaChecked = false;
	/**
	 * setAlphaChecked makes the reflection probe below run only once; later calls reuse
	 * setAlphaSupported.
	 */
	private static boolean setAlphaSupported = false;

	public static void setAlpha(View view, float alpha) {

		if (!setAlphaChecked) {
			try {
				View.class.getMethod("setAlpha", float.class);
				setAlphaSupported = true;
			} catch (NoSuchMethodException e) {
				setAlphaSupported = false;
			}
			setAlphaChecked = true;
		}

		if (setAlphaSupported) {
			// Here alpha is a float from 0 to 1, unlike the 0 to 255 ints used by
			// recursiveSetAlpha.
			view.setAlpha(alpha);
		}
	}

	
	// Sets the corner radius for a view.
	static void setCornerRadius(View view, float radius) {
		// Replaces the background with a rounded PaintDrawable; only the colour found by
		// getBackgroundColor carries over, so an unrecognised background becomes transparent.
		PaintDrawable paintDrawable = new PaintDrawable();
		paintDrawable.getPaint().setColor(getBackgroundColor(view));
		paintDrawable.setCornerRadius(radius);
		view.setBackgroundDrawable(paintDrawable);
	}
	
	
	// Sets a view's frame when enclosed in an AbsoluteLayout or RelativeLayout, or when it has no layout params yet.
	public static void setViewFrame(View view, Rect rect) {
		// New params are applied and layout() called only when position or size differ from the
		// current params.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		
		if (params instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams frameParams =
				new AbsoluteLayout.LayoutParams((int) rect.size.width,
												(int) rect.size.height,
														  (int) rect.origin.x,
														  (int) rect.origin.y);
											  
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) params;
			if (frameParams.x != lp.x || frameParams.y != lp.y || frameParams.width != lp.width || frameParams.height != lp.height) {
				view.setLayoutParams(frameParams);
				view.layout(frameParams.x, frameParams.y,
						frameParams.x + frameParams.width,
						frameParams.y + frameParams.height);
			}
		} else if (params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams frameParams =
				new RelativeLayout.LayoutParams((int) rect.size.width, (int) rect.size.height);
			// Only the left and top margins carry the origin; the comparison below ignores the
			// right and bottom margins.
			frameParams.setMargins((int) rect.origin.x, (int) rect.origin.y, 0, 0);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
			if (frameParams.topMargin != lp.topMargin || frameParams.leftMargin != lp.leftMargin
				|| frameParams.width != lp.width || frameParams.height != lp.height) {
				view.setLayoutParams(frameParams);
				view.layout((int)rect.origin.x, (int)rect.origin.y, (int)(rect.origin.x + rect.size.width), (int)(rect.origin.y + rect.size.height));
			}
		} else if (params != null) {
			// Params of any other layout type are rejected.
			throw new UnsupportedOperationException();
		} else {
			// With no params yet, the plain LayoutParams hold only the size; the position exists
			// solely through the layout() call.
			view.setLayoutParams(new ViewGroup.LayoutParams((int) rect.size.width, (int) rect.size.height));
			view.layout((int)rect.origin.x, (int)rect.origin.y, (int)(rect.origin.x + rect.size.width), (int)(rect.origin.y + rect.size.height));
		}
	}

}

/*
 * Shows or hides a view, with optional fade and slide animations chosen by bit flags, and sets the
 * view's final visibility when the animation ends.
 */
package com.altero.pugpig.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class Animation {
	
	/**
	 * The flags combine with |; for example SlideLeft | Fade is 17.
	 */
	public static class Style {
		public final static int None = 0;
		public final static int SlideLeft = 1;
		public final static int SlideRight = 2;
		public final static int SlideUp = 4;
		public final static int SlideDown = 8;
		public final static int Fade = 16;
	};
	
	
	public static void setHidden(final View view, final boolean isHidden, int style, float duration) {
		
		// Acts only when the state changes: GONE counts as hidden, and any other visibility,
		// INVISIBLE included, counts as shown.
		if ((view.getVisibility() == View.GONE) != isHidden) {
		
			AnimationSet set = new AnimationSet(true);
			android.view.animation.Animation animation = null;

			if ( (style & Style.Fade) != 0 ) {
				animation = new AlphaAnimation(isHidden?1.0f:0.0f, isHidden?0.0f:1.0f);
				// duration is given in seconds, so 0.25 becomes 250 ms.
				animation.setDuration((int)(duration * 1000));
				set.addAnimation(animation);
			}
			
			if ((style & (Style.SlideLeft|Style.SlideRight|Style.SlideUp|Style.SlideDown)) != 0 ) {
				float offsetX = 0;
				float offsetY = 0;
				// When opposite slide flags are both set, SlideRight and SlideDown win.
				if ((style & Style.SlideRight) != 0) {
					offsetX = +1;
				} else if ((style & Style.SlideLeft) != 0) {
					offsetX = -1;
				}
				if ((style & Style.SlideDown) != 0) {
					offsetY = +1;
				} else if ((style & Style.SlideUp) != 0) {
					offsetY = -1;
				}
				
				// Offsets are multiples of the view's own size. Hiding with SlideLeft moves the
				// view from 0 to -1 width; showing with SlideRight brings it in from +1 width to
				// 0.
				animation = new TranslateAnimation(
					android.view.animation.Animation.RELATIVE_TO_SELF, isHidden?0:offsetX, 
					android.view.animation.Animation.RELATIVE_TO_SELF, isHidden?offsetX:0, 
					android.view.animation.Animation.RELATIVE_TO_SELF, isHidden?0:offsetY, 
					android.view.animation.Animation.RELATIVE_TO_SELF, isHidden?offsetY:0
				);
				animation.setDuration((int)(duration * 1000));
				set.addAnimation(animation);
			}
			
			if (animation!=null) {
				set.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
					public void onAnimationEnd(android.view.animation.Animation animation) {
						view.setVisibility(isHidden?View.GONE:View.VISIBLE);
						if (!isHidden) {
							view.invalidate();
						}
					}
					public void onAnimationRepeat(android.view.animation.Animation animation) {
					}
					public void onAnimationStart(android.view.animation.Animation animation) {
						view.setVisibility(View.VISIBLE);			
						view.requestLayout();
						view.invalidate();
					}
				});
				
				// The view must be visible while the hide animation plays; onAnimationEnd sets it
				// to GONE afterwards.
				view.setVisibility(View.VISIBLE);
				view.startAnimation(set);
			} else {
				view.setVisibility(isHidden?View.GONE:View.VISIBLE);
				if (!isHidden) {
					view.invalidate();
				}
			}
		}
	}
	
}

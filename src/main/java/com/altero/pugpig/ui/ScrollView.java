/*
 * A scrolling view that moves children added through its overridden addView calls into one inner
 * FixedAbsoluteLayout, so scrolling moves that single layer. Each touch first goes through the
 * registered gesture and scale detectors, and it reaches the normal scroll handling only when none
 * of them consumes it. scrollTo forces any locked axis to its lock value and ignores calls made
 * while the superclass lays out or resizes. setContentSize sizes the content layer through its
 * layout params and through the hidden View.setFrame.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

class ScrollView extends ScrollView2D {
	
	private FixedAbsoluteLayout contentView;
	
	/**
	 * Holds GestureDetector and ScaleGestureDetector objects in registration order, which is the
	 * order dispatchTouchEvent tries them.
	 */
	private ArrayList gestures = new ArrayList();
	
	private float xLock;
	private float yLock;
	
	private boolean isLockedX;
	private boolean isLockedY;
	/**
	 * True only while super.onLayout or super.onSizeChanged runs, so scrollTo skips any offset
	 * change made by the superclass during layout.
	 */
	private boolean inLayout;
	
	ScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		createContentView();
	}
	
	ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		createContentView();
	}
	
	ScrollView(Context context) {
		super(context);
		
		createContentView();
	}
	
	private void createContentView() {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		ViewUtils.disableViewOverscroll(this);
		
		contentView = new FixedAbsoluteLayout(getContext());
		// Goes through super because contentView is already assigned, and the overridden addView
		// would try to add the layout to itself.
		super.addView(contentView, -1, generateDefaultLayoutParams());
		
		contentView.setBackgroundColor(Color.TRANSPARENT);
		contentView.setBackgroundDrawable(null);
	}
	
	public void addGestureListener(GestureDetector.OnGestureListener listener) {
		gestures.add(new GestureDetector(getContext(), listener));
	}
	
	public void addGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
		gestures.add(new ScaleGestureDetector(getContext(), listener));
	}
	
	@Override
	public void addView(View child) {
		// contentView is null before createContentView finishes and after destroy, so children
		// then attach to this view directly.
		if (contentView != null)
			contentView.addView(child);
		else
			super.addView(child);
	}	
	
	@Override
	public void addView(View child, int index) {
		if (contentView != null)
			contentView.addView(child, index);
		else
			super.addView(child, index);
	}
		
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (contentView != null)
			contentView.addView(child, params);
		else
			super.addView(child, params);
	}
	
	@Override
	public void bringChildToFront(View child) {
	    contentView.bringChildToFront(child);
	}
	
	public Size contentSize() {
		return new Size(contentView.getWidth(), contentView.getHeight());
	}
	
	FixedAbsoluteLayout contentView() {
		return contentView;
	}
	
	/**
	 * Afterwards only the addView overloads check for null, so the other content methods must not
	 * be called.
	 */
	protected void destroy() {
		if (contentView != null) {
			super.removeViewInLayout(contentView);
			contentView = null;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The first gesture detector that consumes the event stops further dispatch
		for (Iterator it = gestures.iterator(); it.hasNext(); ) {
			Object object = it.next();
			
			// isAssignableFrom also matches subclasses of either detector type.
			if (GestureDetector.class.isAssignableFrom(object.getClass()) && ((GestureDetector)object).onTouchEvent(ev))
				return true;
			
			if (ScaleGestureDetector.class.isAssignableFrom(object.getClass()) && ((ScaleGestureDetector)object).onTouchEvent(ev))
				return true;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public void layoutSubviews() {
		
	}
	
	/**
	 * Locking one axis unlocks the other: after lockToX(120), scrollTo(300, 50) becomes
	 * scrollTo(120, 50).
	 */
	public void lockToX(float x) {
		xLock = x;
		isLockedX = true;
		isLockedY = false;
		
		setContentOffset(new Point(xLock, contentOffset().y));
	}
	
	public void lockToY(float y) {
		yLock = y;
		isLockedY = true;
		isLockedX = false;
		
		setContentOffset(new Point(contentOffset().x, yLock));
	}
	
	int numberOfSubviews() {
		return contentView.getChildCount();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		inLayout = true;
		super.onLayout(changed, l, t, r, b);
		inLayout = false;
		
		// Runs after inLayout is cleared, so scrolls made here are applied; the hook is empty
		// here.
		layoutSubviews();
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		inLayout = true;
		super.onSizeChanged(w, h, oldw, oldh);
		inLayout = false;
	}
	
	@Override
	public void removeAllViews() {
		contentView.removeAllViews();
	}
	
	@Override
	public void removeViewInLayout(View view) {
		contentView.removeViewInLayout(view);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		// The cast truncates the lock value, so a lock of 12.7 scrolls to 12.
		if (isLockedX) x = (int)xLock;
		if (isLockedY) y = (int)yLock;
		
		if (!inLayout)
			super.scrollTo(x, y);
	}
	
	public void setContentSize(Size contentSize) {
		// Width and height are truncated to whole pixels.
		contentView.setLayoutParams(new FrameLayout.LayoutParams((int)contentSize.width, (int)contentSize.height));
		
		/* Apply the new frame immediately through the hidden View.setFrame */
		try {
		    // Sets the frame now rather than on the next layout pass, and if reflection fails the
		    // exception is swallowed and only the layout params take effect.
		    Method setWidth = View.class.getDeclaredMethod("setFrame", int.class, int.class, int.class, int.class);
		    setWidth.setAccessible(true);
		    setWidth.invoke(contentView, 0, 0, (int)contentSize.width, (int)contentSize.height);
		} catch (NoSuchMethodException e1) {
		} catch (IllegalAccessException e2) {
		} catch (InvocationTargetException e3) {
		}
	}
	
	View subviewAtIndex(int index) {
		return contentView.getChildAt(index);
	}
	
	ArrayList subviews() {
		// Builds a new list of the content children in index order.
		int count = numberOfSubviews();
		ArrayList subviews = new ArrayList(count);
		
		for (int i = 0; i < count; i++)
			subviews.add(subviewAtIndex(i));
		
		return subviews;
	}
	
	public void unlock() {
		// Keeps the stored lock values and the current offset; only clamping in scrollTo stops.
		isLockedY = isLockedX = false;
	}
}

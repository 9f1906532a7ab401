/*
 * An Activity base class that hands each lifecycle callback and each ViewController request to a
 * ViewControllerHelper it owns, and leaves the view-event hooks (viewDidLoad, viewWillAppear and
 * the rest) empty for subclasses to override. Where a callback is forwarded, the framework method
 * runs first and the helper second. The exceptions are onStart and onStop, where the helper is
 * called both before and after the framework call.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class StandardViewController extends Activity implements ViewController {
	/**
	 * Created in the constructor, so it exists before any lifecycle callback runs; it holds this
	 * activity as its owner.
	 */
	private ViewControllerHelper	helper	= null;
	
	protected StandardViewController() {
		super();
		
		helper = new ViewControllerHelper(this);
	}
	
	/**
	 * A nonzero layout id makes the helper inflate that layout in onCreate. With the other
	 * constructor the id stays 0, and the helper builds an empty FrameLayout if the content view
	 * has no children.
	 */
	protected StandardViewController(int layoutResID) {
		super();
		
		helper = new ViewControllerHelper(this, layoutResID);
	}
	
	@Override public void	didReceiveMemoryWarning() {
	}
	
	@Override public void	didRotateFromInterfaceOrientation(int previousOrientation) {
	}
	
	@Override public void	dismissViewController() {
		helper.dismissViewController();
	}
	
	/**
	 * While a presentation started by presentViewController is pending, the helper returns true
	 * and the touch is consumed before it reaches the framework.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		return helper.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
	
	@Override public Context	getContext() {
		return helper.getContext();
	}
	
	@Override public void	init() {
	}
	
	@Override public boolean launchIntent(IntentSender intent, IntentCompletionHandler completionHandler) {
		return helper.launchIntent(intent, completionHandler);
	}
	
	/**
	 * Results carry the request code chosen in launchIntent; the helper runs its stored completion
	 * handler only when the code matches.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		helper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		helper.onConfigurationChanged(newConfig);
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		helper.onCreate(savedInstanceState);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		
		helper.onDestroy();
	}
	
	@Override public void onLowMemory() {
		super.onLowMemory();
		
		helper.onLowMemory();
	}
	
	@Override public void	onPause() {
		super.onPause();
		
		helper.onPause();
	}
	
	@Override protected void onRestart() {
		super.onRestart();
		
		helper.onRestart();
	}
	
	@Override public void	onResume() {
		super.onResume();
		
		helper.onResume();
	}
	
	/**
	 * The helper must run before super.onStart to post the foreground notification and register
	 * its layout listener, and again after it to count this activity as started.
	 */
	@Override protected void onStart() {
		helper.onPreStart();
		
		super.onStart();
		
		helper.onPostStart();
	}
	
	/**
	 * Mirrors onStart: the started-activity count drops before the framework stop, and the
	 * background notification is sent afterwards if the count reached zero.
	 */
	@Override protected void onStop() {
		helper.onPreStop();
		
		super.onStop();
		
		helper.onPostStop();
	}
	
	@Override public void	presentViewController(ViewLauncher launcher) {
		helper.presentViewController(launcher);
	}
	
	@Override
	public ViewGroup view() {
		return helper.view();
	}
	
	/**
	 * Called by the helper on the first layout pass after each start, right after viewWillAppear.
	 */
	@Override public void	viewDidAppear() {
		
	}
	
	@Override public void	viewDidDisappear() {
		
	}
	
	@Override public void	viewDidLoad() {
		
	}
	
	@Override public void	viewDidUnload() {
		
	}
	
	@Override public void	viewWillAppear() {
		
	}
	
	@Override public void	viewWillDisappear() {
		
	}
	
	@Override public void	willRotateToInterfaceOrientation(int newOrientation) {
		
	}
}

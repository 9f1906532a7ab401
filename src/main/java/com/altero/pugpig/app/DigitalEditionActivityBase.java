/*
 * Fulfils the ViewController contract by forwarding lifecycle callbacks, touch events, intent
 * launches and view presentation to a ViewControllerHelper. The helper is built in the
 * constructor, so it exists before onCreate. Most callbacks call super first and then the helper,
 * but onStart and onStop wrap super between pre and post helper calls. The view and rotation hooks
 * are left empty for subclasses to override.
 */
package com.altero.pugpig.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.rxbus.OrientationChangeEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;

public abstract class DigitalEditionActivityBase extends AppCompatActivity implements ViewController {
    protected DigitalEditionActivityBase () {
        helper = new ViewControllerHelper(this);
    }

    protected DigitalEditionActivityBase (int layoutResourceId) {
        helper = new ViewControllerHelper(this, layoutResourceId);
    }


    @Override
    public void didReceiveMemoryWarning() { }

    /**
     * Posts an OrientationChangeEvent carrying the framework fragment manager onto the Rx event
     * bus, so subscribers can react after a rotation.
     */
    @Override
    public void didRotateFromInterfaceOrientation(int fromOrientation) {
        // post an orientation change object onto the event bus
        RxEventBus.post(new OrientationChangeEvent(getFragmentManager()));

    }
    public void dismissViewController() {
        helper.dismissViewController();
    }

    /**
     * The helper sees each touch first. When it returns true the event counts as consumed, and the
     * activity's normal dispatch is skipped.
     */
    public boolean dispatchTouchEvent (MotionEvent event) {
        return helper.dispatchTouchEvent(event) || super.dispatchTouchEvent(event); }

    public Context getContext() { return this; }

    public void init() { }

    public boolean launchIntent(IntentSender intent, IntentCompletionHandler completionHandler) {
        return helper.launchIntent(intent, completionHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what lets the helper receive results for intents started through
        // launchIntent.
        helper.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() { super.onBackPressed(); }
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        helper.onConfigurationChanged(newConfig);
    }

    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy () {
        super.onDestroy();
        helper.onDestroy();
    }

    @Override public void onLowMemory () {
        super.onLowMemory();
        helper.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        helper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
    }


    @Override
    protected void onStart() {
        // The helper calls bracket super.onStart, which gives the helper a hook before and after
        // the activity starts; onStop mirrors this pattern.
        helper.onPreStart();
        super.onStart();
        helper.onPostStart();
    }


    @Override
    protected void onStop() {
        helper.onPreStop();
        super.onStop();
        helper.onPostStop();
    }


    public void presentViewController(ViewLauncher launcher) {
        helper.presentViewController(launcher);
    }

    /**
     *  Gets the view controller's main root view
     *
     *  @return The view controller's root view
     */
    public ViewGroup view() {
        return helper.view();
    }


    public void viewDidAppear() { }
    public void viewDidDisappear() { }
    public void viewDidLoad() { }
    public void viewDidUnload() { }
    public void viewWillAppear() { }
    public void viewWillDisappear() { }

    public void willRotateToInterfaceOrientation(int toOrientation) {
    }

    /**
     * Final and assigned in both constructors, so every forwarded call has a helper.
     */
    private final ViewControllerHelper helper;
}

package com.altero.pugpig.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.view.ViewGroup;

/**
 * A screen of the application, with the lifecycle calls ViewControllerHelper makes.
 */
public interface ViewController {
    /**
     * Receives the result of an intent started by launchIntent.
     */
    interface IntentCompletionHandler {
        void run(int resultCode, Intent data);
    }

    void init();
    void viewDidLoad();
    void viewDidUnload();
    void viewWillAppear();
    void viewDidAppear();
    void viewWillDisappear();
    void viewDidDisappear();
    void didReceiveMemoryWarning();
    void willRotateToInterfaceOrientation(int orientation);
    void didRotateFromInterfaceOrientation(int orientation);
    void presentViewController(ViewLauncher launcher);
    void dismissViewController();
    boolean launchIntent(IntentSender intent, IntentCompletionHandler completionHandler);
    Context getContext();
    ViewGroup view();
}

package com.altero.pugpig.app;

/**
 * The application's own object, named in the manifest meta-data "ApplicationDelegate", which
 * Application creates at start-up and tells of each lifecycle step.
 */
public interface ApplicationDelegate {
    void didFinishLaunching();
    void didBecomeActive();
    void willResignActive();
    void didEnterBackground();
    void willEnterForeground();
}

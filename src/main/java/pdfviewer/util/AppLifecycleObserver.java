/*
 * Counts started activities through the application's lifecycle callbacks, which are registered on
 * construction and removed by stopObserving. When the count falls to zero, the app is marked as
 * gone to the background, and the next activity start then tells the listener once. The first
 * start after construction does not notify, since nothing has gone to the background yet.
 */
package pdfviewer.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells its listener when the app comes back to the foreground: when one of its activities starts
 * while none was started.
 */
public class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    private final LifecycleEventsListener listener;
    private final Application application;
    private int startedActivities = 0;
    private boolean wentToBackground = false;

    public AppLifecycleObserver(LifecycleEventsListener listener) {
        this.listener = listener;
        // The application is fetched by reflection; if that fails, no callbacks are registered and
        // the listener is never told.
        this.application = currentApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void stopObserving() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && wentToBackground) {
            wentToBackground = false;
            listener.onMovedToForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero so a stop without a counted start, e.g. of an activity started before
        // registration, does not push the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0) {
            wentToBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

// Stand-in for Adobe Mobile analytics: logs each tracked action and state; nothing is sent anywhere.
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public class Analytics {
    private static final String TAG = "AdobeAnalytics";

    /** Called when a timed action ends, with its durations (s) and context data. */
    public interface TimedActionBlock<T> {
        T call(long inAppDuration, long totalDuration, Map<String, Object> contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        Log.d(TAG, "action " + action + " " + contextData);
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        Log.d(TAG, "state " + state + " " + contextData);
    }

    public static void trackTimedActionStart(String action, Map<String, Object> contextData) {
        Log.d(TAG, "timed action start " + action + " " + contextData);
    }

    public static void trackTimedActionUpdate(String action, Map<String, Object> contextData) {
        Log.d(TAG, "timed action update " + action + " " + contextData);
    }

    public static void trackTimedActionEnd(String action, TimedActionBlock<Boolean> block) {
        Log.d(TAG, "timed action end " + action);
    }
}

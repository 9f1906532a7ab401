// Stand-in for Adobe Mobile configuration and lifecycle collection: logs the calls; nothing is sent anywhere.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Config {
    private static final String TAG = "AdobeConfig";

    /**
     * Ignores the context, unlike the Adobe SDK, which stores it for its later calls.
     */
    public static void setContext(Context context) {
        Log.d(TAG, "context set");
    }

    public static void setPushIdentifier(String token) {
        Log.d(TAG, "push identifier " + token);
    }

    public static void collectLifecycleData(Activity activity) {
        Log.d(TAG, "lifecycle resumed " + activity.getClass().getSimpleName());
    }

    public static void collectLifecycleData(Activity activity, Map<String, Object> contextData) {
        Log.d(TAG, "lifecycle resumed " + activity.getClass().getSimpleName() + " " + contextData);
    }

    public static void pauseCollectingLifecycleData() {
        Log.d(TAG, "lifecycle paused");
    }
}

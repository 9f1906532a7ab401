package com.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the main thread once no other action was handed in for the given number of
 * seconds; each new action replaces the one still waiting.
 */
public class DebounceTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis;
    private Runnable pending;

    public DebounceTimer(int delaySeconds) {
        this.delayMillis = delaySeconds * 1000L;
    }

    public synchronized void debounceAction(Runnable action) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = action;
        handler.postDelayed(action, delayMillis);
    }
}

package pdfviewer.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Takes every event happening on {@link #debounceAction(Runnable)} and triggers the last event added to the debouncer queue once
 * no new event actions come in within the set debounce time, or the set deadman time passed since the first event in the queue.
 */
public class ActionDebouncer {
    private final int debounceTimeMillis;
    private final int deadManTimeMillis;

    private final Handler handler;
    private Runnable pending;
    /**
     * -1 marks that no event window is open.
     */
    private long firstEventQueueTime = -1;

    public ActionDebouncer(int debounceTimeMillis, int deadManTimeMillis) {
        this.debounceTimeMillis = debounceTimeMillis;
        this.deadManTimeMillis = deadManTimeMillis;
        // Actions are posted to the main looper, so they run on the main thread whatever thread
        // calls debounceAction.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Call this to add a new event action to the debouncer queue.
     *
     * @param eventAction the thing that was triggered, that needs to be debounced
     */
    public void debounceAction(final Runnable eventAction) {
        long now = System.currentTimeMillis();
        // With debounce 200 and deadman 1000, events every 100 ms keep delaying the action. The
        // first event 1000 ms or more after the window opened runs at once and closes the window.
        if (firstEventQueueTime < 0) {
            firstEventQueueTime = now;
            pending = closingWindow(eventAction);
            handler.postDelayed(pending, debounceTimeMillis);
        } else if (now - firstEventQueueTime < deadManTimeMillis) {
            // Within the deadman time, replace the pending action and restart the debounce timer
            if (pending != null) {
                handler.removeCallbacks(pending);
            }
            pending = closingWindow(eventAction);
            handler.postDelayed(pending, debounceTimeMillis);
        } else {
            // Deadman time is up, so drop the pending action and perform the new one right away
            firstEventQueueTime = -1;
            if (pending != null) {
                handler.removeCallbacks(pending);
            }
            pending = null;
            handler.post(eventAction);
        }
    }

    /**
     * Drops the queued action and closes the window, so the next event starts a fresh one.
     */
    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        firstEventQueueTime = -1;
    }

    private Runnable closingWindow(final Runnable eventAction) {
        return new Runnable() {
            @Override
            public void run() {
                firstEventQueueTime = -1;
                pending = null;
                eventAction.run();
            }
        };
    }
}

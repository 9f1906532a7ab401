package com.altero.pugpig.net.newsstand;

import com.altero.pugpig.net.DocumentManager;

import java.util.ArrayList;

/**
 * Runs the asset downloads of all issues, at most activeConnectionCountLimit at a time, in queue
 * order. Before starting any, it shows the queue to the download delegate, which may reorder it.
 * Used on the main thread.
 */
public class LibraryHelper {
    private static int activeConnectionCountLimit = 4;
    private static int activeConnectionCount = 0;
    private static final ArrayList<AssetURLConnection> queue = new ArrayList<AssetURLConnection>();

    public static void setActiveConnectionCountLimit(int limit) {
        activeConnectionCountLimit = Math.max(1, limit);
        startQueuedConnections();
    }

    public static void scheduleConnection(AssetURLConnection connection) {
        queue.add(connection);
        startQueuedConnections();
    }

    static void connectionFinished(AssetURLConnection connection) {
        --activeConnectionCount;
        startQueuedConnections();
    }

    private static void startQueuedConnections() {
        if (queue.isEmpty() || activeConnectionCount >= activeConnectionCountLimit)
            return;
        DocumentManager.sharedManager().willScheduleDownloadFromQueue(queue);
        while (!queue.isEmpty() && activeConnectionCount < activeConnectionCountLimit) {
            ++activeConnectionCount;
            queue.remove(0).start();
        }
    }
}

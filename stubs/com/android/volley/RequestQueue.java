// Stand-in for Volley (the app's changed version): runs requests on a pool of worker threads and delivers their
// results on the main thread. A cached entry past its soft lifetime is delivered as an intermediate result, then
// refreshed from the network (with If-None-Match when it has an ETag).
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {
    private final Cache cache;
    private final HttpStack stack;
    private final ExecutorService workers;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> current = ConcurrentHashMap.newKeySet();

    public RequestQueue(Cache cache, HttpStack stack, int threadPoolSize) {
        this.cache = cache;
        this.stack = stack;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "volley-worker");
                    thread.setDaemon(true);
                    return thread;
                });
        // Idle workers end, so a queue that is dropped leaves no threads behind.
        pool.allowCoreThreadTimeOut(true);
        this.workers = pool;
    }

    public Cache getCache() {
        return cache;
    }

    /**
     * Unlike Volley's RequestQueue, no start() call is needed: each added request goes to the pool
     * at once.
     */
    public <T> Request<T> add(final Request<T> request) {
        current.add(request);
        workers.execute(() -> {
            try {
                process(request);
            } finally {
                current.remove(request);
            }
        });
        return request;
    }

    /** Cancels every pending request whose tag equals the given one. */
    public void cancelAll(Object tag) {
        for (Request<?> request : current) {
            // A null tag cancels nothing here, where Volley's cancelAll throws
            // IllegalArgumentException.
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    /** Stops the worker threads; requests still queued are dropped. */
    public void stop() {
        workers.shutdownNow();
    }

    private <T> void process(Request<T> request) {
        if (request.isCanceled()) {
            return;
        }
        Cache.Entry entry = request.shouldCache() ? cache.get(request.getCacheKey()) : null;
        if (entry != null && entry.isExpired()) {
            entry = null;
        }
        if (entry != null) {
            Response<T> cached = request.parseNetworkResponse(
                    new NetworkResponse(200, entry.data, entry.responseHeaders, true));
            if (cached.isSuccess()) {
                if (!entry.refreshNeeded()) {
                    post(request, () -> request.deliverFinalResponse(cached.result, true));
                    return;
                }
                post(request, () -> request.deliverIntermediateResponse(cached.result));
            }
        }
        try {
            NetworkResponse networkResponse = request.preProcessNetworkResponse(fetch(request, entry));
            Response<T> parsed = request.parseNetworkResponse(networkResponse);
            if (!parsed.isSuccess()) {
                post(request, () -> request.deliverError(parsed.error));
                return;
            }
            if (request.shouldCache() && parsed.cacheEntry != null) {
                cache.put(request.getCacheKey(), parsed.cacheEntry);
            }
            post(request, () -> request.deliverFinalResponse(parsed.result, networkResponse.notModified));
        } catch (VolleyError error) {
            post(request, () -> request.deliverError(error));
        }
    }

    /** One exchange, repeated while the retry policy allows after a timeout. */
    private NetworkResponse fetch(Request<?> request, Cache.Entry entry) throws VolleyError {
        Map<String, String> extraHeaders = new HashMap<>();
        if (entry != null && entry.etag != null) {
            extraHeaders.put("If-None-Match", entry.etag);
        }
        while (true) {
            try {
                NetworkResponse response = stack.performRequest(request, extraHeaders);
                if (response.statusCode == 304 && entry != null) {
                    Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    headers.putAll(entry.responseHeaders);
                    headers.putAll(response.headers);
                    return new NetworkResponse(304, entry.data, headers, true);
                }
                // A 304 with no cached entry reaches this check and fails, where Volley's
                // BasicNetwork returns a not-modified response with no body.
                if (response.statusCode < 200 || response.statusCode > 299) {
                    throw new VolleyError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                // Only timeouts are retried here; Volley's BasicNetwork also retries 401 and 403
                // answers through the retry policy.
                request.getRetryPolicy().retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }

    private void post(final Request<?> request, final Runnable delivery) {
        mainThread.post(() -> {
            if (!request.isCanceled()) {
                delivery.run();
            }
        });
    }
}

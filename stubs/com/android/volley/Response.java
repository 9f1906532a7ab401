// Stand-in for Volley (the app's changed version): a parsed result or an error, and the listeners that receive them.
package com.android.volley;

public class Response<T> {

    /** Receives a request's results on the main thread. */
    public interface Listener<T> {
        /**
         * The last result of a request.
         *
         * @param fromCache true when the body came from the cache (a fresh cache hit or a 304)
         */
        void onFinalResponse(T response, boolean fromCache);

        /** A cached result delivered while a refresh from the network is still under way. */
        void onIntermediateResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    /** What to store in the cache for this result; null stores nothing. */
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}

// Stand-in for Volley (the app's changed version): timeout and retries of one request.
package com.android.volley;

public interface RetryPolicy {

    int getCurrentTimeout();

    /** Prepares another attempt, or throws the error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}

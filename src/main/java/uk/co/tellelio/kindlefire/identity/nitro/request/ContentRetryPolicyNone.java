/*
 * Sets a Volley policy of a single 10 s attempt with no retries and no backoff.
 */
package uk.co.tellelio.kindlefire.identity.nitro.request;

import com.android.volley.DefaultRetryPolicy;

public class ContentRetryPolicyNone extends DefaultRetryPolicy {
  public static final int CONTENT_TIMEOUT_MS = 10000;

  public ContentRetryPolicyNone() {
    super(CONTENT_TIMEOUT_MS, 0, 0.0f);
  }
}

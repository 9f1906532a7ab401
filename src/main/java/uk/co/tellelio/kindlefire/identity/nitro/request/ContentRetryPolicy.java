/*
 * Sets a Volley policy of a 10 s timeout with one retry; the 1.0 multiplier grows the second
 * attempt's timeout to 20 s.
 */
package uk.co.tellelio.kindlefire.identity.nitro.request;

import com.android.volley.DefaultRetryPolicy;

public class ContentRetryPolicy extends DefaultRetryPolicy {
  public static final int CONTENT_TIMEOUT_MS = 10000;

  public ContentRetryPolicy() {
    super(CONTENT_TIMEOUT_MS, 1, 1.0f);
  }
}

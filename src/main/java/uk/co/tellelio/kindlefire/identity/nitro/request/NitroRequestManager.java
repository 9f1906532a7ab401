/*
 * Builds and queues the two identity calls on the shared Nitro queue. Neither call is cached, and
 * each carries the caller's tag, which lets the caller cancel it through the queue.
 */
package uk.co.tellelio.kindlefire.identity.nitro.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import uk.co.tellelio.kindlefire.identity.nitro.NitroProfile;
import uk.co.tellelio.kindlefire.identity.nitro.model.EmptyResponse;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class NitroRequestManager {

  private final static TurnerLog logger = TurnerLog.getLogger(NitroRequestManager.class);

  private final RetryPolicy contentRetryPolicy = new ContentRetryPolicy();
  private final RetryPolicy noRetryPolicy = new ContentRetryPolicyNone();

  public void resetPassword(String email, Response.Listener<EmptyResponse> listener,
                            Response.ErrorListener errorListener, Object tag) {

    String uri = NitroProfile.getPasswordResetEndpointForEmail(email);
    logger.d("[passwordResetURL] uri = " + uri);

    // A GET with the email in the path, retried once on timeout under contentRetryPolicy.
    NitroCoreRequest<EmptyResponse> request = new NitroCoreRequest<>(Request.Method.GET,
        uri, EmptyResponse.class, listener, errorListener);
    request.setRetryPolicy(contentRetryPolicy);
    request.setTag(tag);
    request.setShouldCache(false);

    NitroRequestQueueManager.getRequestQueue().add(request);
  }

  public void sendCredentials(String identifier, String authKey, String refreshToken, UserType userType,
                              Response.Listener<EmptyResponse> listener,
                              Response.ErrorListener errorListener, Object tag) {

    NitroSendCredentialsRequest request =
        new NitroSendCredentialsRequest(listener, errorListener);
    // Uses noRetryPolicy, so a timed-out credentials POST is not sent a second time.
    request.setRetryPolicy(noRetryPolicy);
    request.setTag(tag);
    request.setShouldCache(false);
    // Fills the JSON body before queueing; getBody reads these params when the request is sent.
    request.setParams(identifier, authKey, refreshToken, userType);

    NitroRequestQueueManager.getRequestQueue().add(request);
  }
}

package uk.co.tellelio.kindlefire.identity.nitro.request;

import com.android.volley.Response;

/**
 * This class provides the correct request headers when authenticating against core.
 *
 */
public class NitroCoreRequest<T> extends NitroRequest<T> {

  public NitroCoreRequest(int method, String url, Class<T> clazz,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {

    super(method, url, clazz, listener, errorListener);
  }

  /**
   * NitroSendCredentialsRequest also sends this as its Content-Type, so changing it changes the
   * declared body type.
   */
  @Override
  protected String getAcceptRequestHeader() {
    return "application/json";
  }

}

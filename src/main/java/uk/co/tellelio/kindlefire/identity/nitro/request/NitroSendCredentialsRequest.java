/*
 * Sends a POST to the credentials endpoint with a JSON body built by setParams. The body and the
 * Content-Type header both use the Accept value, which is application/json.
 */
package uk.co.tellelio.kindlefire.identity.nitro.request;

import com.android.volley.Response;
import com.google.gson.JsonObject;

import java.util.Map;

import uk.co.tellelio.kindlefire.identity.nitro.NitroProfile;
import uk.co.tellelio.kindlefire.identity.nitro.model.EmptyResponse;
import uk.co.tellelio.kindlefire.prefs.user.UserType;

public class NitroSendCredentialsRequest extends NitroCoreRequest<EmptyResponse> {
  private final JsonObject params;

  public NitroSendCredentialsRequest(Response.Listener<EmptyResponse> listener,
                                     Response.ErrorListener errorListener) {
    super(Method.POST,
        NitroProfile.getCredentialsEndpoint(),
        EmptyResponse.class, listener, errorListener);
    params = new JsonObject();
  }

  /**
   * PRINT maps to "TS_NUMBER" and DIGITAL to "EMAIL_PASSWORD"; any other type, null included,
   * sends an empty credential_type.
   */
  private String credentialType(UserType type){
    if (type == UserType.PRINT) {
      return "TS_NUMBER";
    } else if (type == UserType.DIGITAL) {
      return "EMAIL_PASSWORD";
    } else {
      return "";
    }
  }

  @Override
  public byte[] getBody() {
    // Encodes the JSON text with the platform's default charset.
    return params.toString().getBytes();
  }

  @Override
  public Map<String, String> getHeaders() {
    Map<String, String> headers = super.getHeaders();

    headers.put("Content-Type", getAcceptRequestHeader());

    return headers;
  }

  public void setParams(String identifier, String authKey, String refreshToken, UserType userType) {
    // A body looks like
    // {"credential_type":"EMAIL_PASSWORD","identifier":…,"auth_key":…,"refresh_token":…}. Calling
    // this again overwrites each key rather than adding duplicates.
    params.addProperty("credential_type", credentialType(userType));
    params.addProperty("identifier", identifier);
    params.addProperty("auth_key", authKey);
    params.addProperty("refresh_token",  refreshToken);
  }

}

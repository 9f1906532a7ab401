/*
 * Builds identity endpoint URLs from the core API base URL in remote config. The base is read on
 * every call, so a config change takes effect on the next request.
 */
package uk.co.tellelio.kindlefire.identity.nitro;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import uk.co.tellelio.kindlefire.TurnerApplication;

public class NitroProfile {

  private static String getBaseUrl() {
    return  TurnerApplication.remoteConfig().getCoreApiBaseUrl();
  }

  public static String getCredentialsEndpoint() {
    return getBaseUrl() + "/identity/tokens/credentials";
  }

  public static String getPasswordResetEndpointForEmail(final String email) {
    String encodedEmail = email;

    try {
      encodedEmail = URLEncoder.encode(email, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return getBaseUrl() + "/identity/profiles/passwordreset/"
        + encodedEmail;
  }
}

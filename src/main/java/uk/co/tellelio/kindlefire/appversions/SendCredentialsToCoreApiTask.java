/*
 * Sends the stored user identifier, secret, refresh token and type to a remote API, gated by a
 * boolean kept in a private SharedPreferences file. The constructor sets the flag to true only
 * when no value is stored yet. run checks the flag and the user's state, then either fires the
 * request or clears the flag. The response listeners write the flag back from the outcome. Only a
 * 5xx status, or a failure with no network response, leaves it true for another attempt on a later
 * run.
 */
package uk.co.tellelio.kindlefire.appversions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.identity.nitro.NitroManager;
import uk.co.tellelio.kindlefire.identity.nitro.model.EmptyResponse;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.util.TurnerJWTokenHelper;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class SendCredentialsToCoreApiTask implements Runnable {

    private static final TurnerLog log = TurnerLog.getLogger(SendCredentialsToCoreApiTask.class);
    private static final String APP_VERSION_SPECIFIC_PREFS = "app_version_specifics";
    private static final String SEND_CREDENTIALS_KEY = "send_credentials_key";

    private final SharedPreferences prefs;

    class CredentialsResponseListener implements Response.Listener<EmptyResponse> {

        @Override
        public void onIntermediateResponse(EmptyResponse emptyResponse) {
            // do nothing
        }

        @Override
        public void onFinalResponse(EmptyResponse emptyResponse, boolean fromCache) {
            // Any successful response is mapped to HTTP 204, so it goes through the same status
            // handling as errors and clears the flag.
            handleStatusCode(HttpURLConnection.HTTP_NO_CONTENT);
        }
    }

    class CredentialsErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if(error != null && error.networkResponse != null) {
                handleStatusCode(error.networkResponse.statusCode);
            }else {
                setCredentialsFlag(true);
            }
        }
    }

    SendCredentialsToCoreApiTask() {
        prefs = TurnerApplication.getInstance().getSharedPreferences(APP_VERSION_SPECIFIC_PREFS, Context.MODE_PRIVATE);
        // Only a missing key is set, so a false written by an earlier run survives; once cleared,
        // the task never sends again.
        if(!prefs.contains(SEND_CREDENTIALS_KEY)) {
            setCredentialsFlag(true);
        }
    }

    /**
     * Example: 503 keeps the flag true, while 204, 401 and any other status such as 400 or 404 set
     * it to false.
     */
    private void handleStatusCode(int statusCode) {
        if (statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            setCredentialsFlag(false);
        } else if (statusCode >= 500 && statusCode <= 599) {
            setCredentialsFlag(true);
        }else{
            setCredentialsFlag(false);
        }
    }

    private void setCredentialsFlag(boolean sendCredentials) {
        prefs.edit().putBoolean(SEND_CREDENTIALS_KEY, sendCredentials).apply();
    }

    private boolean shouldSendCredentials() {
        if (isCredentialsFlagSet()) {

            IdentityManagementHelper identityManagementHelper = IdentityManagementHelper.getInstance();
            UserData userManager = UserDataManager.getInstance().getUserData();

            if (!userManager.isStore()) {
                String activeToken = identityManagementHelper.getActiveToken();

                // All four must hold: a non-empty active token, a logged-in session, a non-empty
                // refresh token taken from that token, and a print or digital user; store users
                // fall through to false.
                return !TextUtils.isEmpty(activeToken)
                        && IdentityManagementHelper.isLoggedIn()
                        && !TextUtils.isEmpty(TurnerJWTokenHelper.getRefreshTokenFromActiveToken(activeToken, ""))
                        && (userManager.isPrint() || userManager.isDigital());
            }
        }
        return false;
    }

    private boolean isCredentialsFlagSet() {
        return prefs.getBoolean(SEND_CREDENTIALS_KEY, false);
    }

    @Override
    public void run() {
        if (shouldSendCredentials()) {
            log.d("Executing task!");

            IdentityManagementHelper identityManagementHelper = IdentityManagementHelper.getInstance();
            UserData userManager = UserDataManager.getInstance().getUserData();

            String refreshToken = TurnerJWTokenHelper.getRefreshTokenFromActiveToken(identityManagementHelper.getActiveToken(), "");

            NitroManager.getRequestManager().sendCredentials(userManager.getIdentifier(), userManager.getSecret(), refreshToken, userManager.getType(),
                    new CredentialsResponseListener(), new CredentialsErrorListener(), this);
        } else {
            log.d("Don't send credentials!");
            // Clearing here means a user who is not eligible on this run, such as one who is
            // logged out, is not tried again later.
            setCredentialsFlag(false);
        }
    }
}

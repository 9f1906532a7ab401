package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.UserDefaults;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Sign-in to the publisher's subscription service with subscriber details. A subscription covers
 * every edition. The service is reached by GET on four endpoint templates whose %s is filled with
 * the sign-in query (the subscriber details as URL-encoded key=value pairs) or with the token.
 * Each answer is a JSON object: "token" (sign-in and renewal; kept as it is, as the active token),
 * "credentials" (the HTTP header fields that download an edition), or "error" (a name that
 * AuthErrorConverter gives: SignIn for refused details or token, SubscriptionExpired for a
 * subscription that has ended) with an optional "message". The token and the subscription state
 * are kept in UserDefaults across runs. Every result posts AuthChangeNotification with provider
 * "Pugpig". Used on the main thread.
 */
public class PugpigAuthorisation implements Authorisation {
    public static final String ProviderName = "Pugpig";

    public interface PugpigAuthorisationLoginCompletionHandler {
        void run(AuthError error);
    }

    /** Receives the service's answer, or the error it stands for (one of the two is null). */
    interface AnswerHandler {
        void run(JSONObject answer, AuthError error);
    }

    protected String activeToken;
    protected AuthState state = AuthState.Idle;
    protected boolean subscribed;

    private String signInEndpoint;
    private String renewTokenEndpoint;
    private String verifySubscriptionEndpoint;
    private String editionCredentialsEndpoint;

    /**
     * With checkOnStart, a token kept from an earlier run is renewed and its subscription verified.
     */
    public void initWithEndpoints(String signInEndpoint, String renewTokenEndpoint, String verifySubscriptionEndpoint,
                                  String editionCredentialsEndpoint, boolean checkOnStart) {
        this.signInEndpoint = signInEndpoint;
        this.renewTokenEndpoint = renewTokenEndpoint;
        this.verifySubscriptionEndpoint = verifySubscriptionEndpoint;
        this.editionCredentialsEndpoint = editionCredentialsEndpoint;
        UserDefaults defaults = new UserDefaults();
        activeToken = defaults.stringForKey(key() + "Token");
        subscribed = "true".equals(defaults.stringForKey(key() + "Subscribed"));
        if (checkOnStart && activeToken != null)
            renewToken();
    }

    public String key() { return "KGPugpigAuthorisation"; }

    public boolean hasLoggedIn() { return activeToken != null; }

    public boolean hasPurchasedSubscription() { return activeToken != null && subscribed; }

    public boolean hasPurchasedProductIdentifier(String productIdentifier) { return hasPurchasedSubscription(); }

    /**
     * Signs in with the subscriber's details (e.g. "email" or "TSNumber", and "password"). On
     * success the token is kept and the subscription counts as active; a refusal leaves the
     * earlier sign-in as it was.
     */
    public void loginWithSubscriberData(Dictionary subscriberData, final PugpigAuthorisationLoginCompletionHandler handler) {
        StringBuilder query = new StringBuilder();
        for (Object name : subscriberData.allKeys()) {
            query.append(query.length() > 0 ? "&" : "").append(encode(name.toString())).append('=')
                 .append(encode(String.valueOf(subscriberData.objectForKey(name))));
        }
        state = AuthState.LoggingIn;
        request(signInEndpoint, query.toString(), new AnswerHandler() {
            public void run(JSONObject answer, AuthError error) {
                state = AuthState.Idle;
                if (error == null)
                    error = keepToken(answer);
                if (error == null) {
                    subscribed = true;
                    save();
                    postChange(ChangeType.login, null);
                } else {
                    postChange(ChangeType.error, error);
                }
                handler.run(error);
            }
        });
    }

    public void logout() {
        activeToken = null;
        subscribed = false;
        save();
        postChange(ChangeType.logout, null);
    }

    /**
     * Swaps the token for a new one, then verifies the subscription. The renewal is posted while
     * the state is still RenewingToken. A refused token signs the user out.
     */
    void renewToken() {
        state = AuthState.RenewingToken;
        request(renewTokenEndpoint, encode(activeToken), new AnswerHandler() {
            public void run(JSONObject answer, AuthError error) {
                if (error == null)
                    error = keepToken(answer);
                if (error == null) {
                    save();
                    postChange(ChangeType.renew, null);
                    verifySubscription();
                } else {
                    state = AuthState.Idle;
                    if (error.code() == -7)
                        activeToken = null;
                    save();
                    postChange(ChangeType.error, error);
                }
            }
        });
    }

    /**
     * Asks whether the token's subscription is still active; an ended one makes
     * hasPurchasedSubscription() false.
     */
    void verifySubscription() {
        state = AuthState.VerifyingSubscription;
        request(verifySubscriptionEndpoint, encode(activeToken), new AnswerHandler() {
            public void run(JSONObject answer, AuthError error) {
                state = AuthState.Idle;
                if (error == null || error.code() == -4) {
                    subscribed = error == null;
                    save();
                    postChange(ChangeType.verify, null);
                } else {
                    postChange(ChangeType.error, error);
                }
            }
        });
    }

    /**
     * The token's credentials serve every edition, so the product identifier is not sent.
     */
    public void requestCredentialsForProductIdentifier(String productIdentifier, final AuthCompletionHandler handler) {
        if (activeToken == null) {
            handler.run(null, new AuthError(-7, null, null, false));
            return;
        }
        requestCredentials(editionCredentialsEndpoint, encode(activeToken), new AuthCompletionHandler() {
            public void run(Dictionary credentials, AuthError error) {
                if (error != null && error.code() == -4) {
                    subscribed = false;
                    save();
                    postChange(ChangeType.verify, null);
                }
                handler.run(credentials, error);
            }
        });
    }

    /**
     * GETs the endpoint with its %s filled and hands the answer's "credentials" to the handler as
     * header fields.
     */
    public static void requestCredentials(String endpoint, String value, final AuthCompletionHandler handler) {
        request(endpoint, value, new AnswerHandler() {
            public void run(JSONObject answer, AuthError error) {
                JSONObject fields = answer != null ? answer.optJSONObject("credentials") : null;
                if (error == null && fields == null)
                    error = new AuthError(-1, "No credentials in the answer", null, false);
                Dictionary credentials = null;
                if (error == null) {
                    credentials = new Dictionary();
                    for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                        String name = names.next();
                        credentials.setObject(fields.optString(name), name);
                    }
                }
                handler.run(credentials, error);
            }
        });
    }

    private AuthError keepToken(JSONObject answer) {
        JSONObject token = answer.optJSONObject("token");
        if (token == null)
            return new AuthError(-1, "No token in the answer", null, false);
        activeToken = token.toString();
        return null;
    }

    private void save() {
        UserDefaults defaults = new UserDefaults();
        defaults.setObject(activeToken, key() + "Token");
        defaults.setObject(subscribed ? "true" : null, key() + "Subscribed");
        defaults.synchronize();
    }

    private void postChange(ChangeType type, AuthError error) {
        Dictionary userInfo = new Dictionary();
        userInfo.setObject(ProviderName, "provider");
        userInfo.setObject(type, "type");
        if (error != null)
            userInfo.setObject(error, "error");
        NotificationCenter.postNotification(AuthChangeNotification, this, userInfo);
    }

    /**
     * GETs the endpoint with its %s filled and reads the JSON answer. A failed connection or an
     * HTTP error is a NetworkFailure (-2); an answer that is no JSON object is Unknown (-1).
     */
    static void request(String endpoint, String value, final AnswerHandler handler) {
        URL url;
        try {
            url = new URL(String.format(endpoint, value));
        } catch (MalformedURLException e) {
            handler.run(null, new AuthError(-1, null, e, false));
            return;
        }
        new AsynchronousDownloader().initWithRequest(new URLRequest(url), new AsynchronousDownloadCompletionHandler() {
            public void run(URLResponse response, byte[] data, Exception error) {
                if (error != null) {
                    handler.run(null, new AuthError(-2, null, error, false));
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(StringUtils.stringWithData(data, "UTF-8"));
                    if (answer.has("error"))
                        handler.run(null, new AuthError(AuthError.codeForName(answer.getString("error")),
                                answer.optString("message", null), null, false));
                    else
                        handler.run(answer, null);
                } catch (JSONException e) {
                    handler.run(null, new AuthError(-1, null, e, false));
                }
            }
        });
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the publisher's subscription sign-in service (the subsProxy micro-service): checks
// subscriber details against the accounts it is given and hands out tokens and edition credentials.
package stubserver;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.util.JSONObjectUtils;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import net.minidev.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Served by FeedServer under {@code /subsProxy/}; every request is a GET and every answer a JSON
 * object (status 200), as the reader library's PugpigAuthorisation reads them:
 * <ul>
 * <li>{@code sign_in?email=E&password=P} or {@code sign_in?TSNumber=N&password=POSTCODE}:
 * {@code {"token": T}}, or {@code {"error": "SignIn"}} for unknown details, or
 * {@code {"error": "SubscriptionExpired"}} for an account whose subscription has lapsed.</li>
 * <li>{@code renew_token?token=T}: a new {@code {"token": T}}, or {@code {"error": "SignIn"}}.</li>
 * <li>{@code verify_subscription?token=T}: {@code {}} while the subscription is active, else an
 * error as above.</li>
 * <li>{@code edition_credentials?token=T}: {@code {"credentials": {"Authorization": "Bearer C"}}},
 * the header fields that FeedServer wants before it serves an edition that needs authorisation,
 * or an error as above.</li>
 * </ul>
 * A token T is {@code {"idToken": J, "refreshToken": R}}: J is an unsigned JWT of the account's
 * claims that the app reads ({@code profile.pId}, {@code analytics.subscriptionType},
 * {@code analytics.tCode}); R and C are JWTs signed (HS256) with this server's key, whose subject
 * is the account; C is good for an hour. Accounts come from a properties file, one a line:
 * {@code identifier = secret, pId, subscriptionType, tCode, active|lapsed}.
 */
public class SubsProxy {
    static final long CREDENTIALS_LIFETIME = 3600 * 1000L;

    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private final byte[] key = new byte[32];

    public SubsProxy() {
        new SecureRandom().nextBytes(key);
    }

    /** Adds the accounts of a properties file; a missing file adds none. */
    public void loadAccounts(File file) throws IOException {
        if (!file.isFile())
            return;
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        for (String identifier : properties.stringPropertyNames()) {
            String[] fields = properties.getProperty(identifier).split(",");
            for (int i = 0; i < fields.length; i++)
                fields[i] = fields[i].trim();
            if (fields.length == 5)
                accounts.put(identifier.toLowerCase(Locale.ROOT), fields);
            else
                System.err.println("SubsProxy: " + file + ": " + identifier + ": five fields wanted");
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/subsProxy/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String answer;
            if (path.equals("sign_in")) {
                String identifier = query.containsKey("email") ? query.get("email") : query.get("TSNumber");
                String[] account = identifier != null ? accounts.get(identifier.toLowerCase(Locale.ROOT)) : null;
                if (account == null || !account[0].equals(query.get("password")))
                    answer = error("SignIn", "Unknown details");
                else
                    answer = answerFor(identifier.toLowerCase(Locale.ROOT), account, "token");
            } else if (path.equals("renew_token") || path.equals("verify_subscription") || path.equals("edition_credentials")) {
                String identifier = subjectOf(query.get("token"));
                String[] account = identifier != null ? accounts.get(identifier) : null;
                if (account == null)
                    answer = error("SignIn", "Token refused");
                else if (path.equals("renew_token"))
                    answer = tokenAnswer(identifier, account);
                else
                    answer = answerFor(identifier, account, path.equals("verify_subscription") ? null : "credentials");
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /**
     * True when the request carries edition credentials this server signed that are still good.
     */
    public boolean grantsEdition(Headers requestHeaders) {
        String authorization = requestHeaders.getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ")
                && accounts.containsKey(String.valueOf(verifiedSubject(authorization.substring(7))));
    }

    /** An account whose subscription has lapsed gets SubscriptionExpired; else the answer wanted. */
    private String answerFor(String identifier, String[] account, String what) {
        if (!account[4].equals("active"))
            return error("SubscriptionExpired", "The subscription has ended");
        if ("token".equals(what))
            return tokenAnswer(identifier, account);
        JSONObject answer = new JSONObject();
        if ("credentials".equals(what)) {
            JSONObject credentials = new JSONObject();
            credentials.put("Authorization", "Bearer " + sign(identifier, new Date(System.currentTimeMillis() + CREDENTIALS_LIFETIME)));
            answer.put("credentials", credentials);
        }
        return answer.toJSONString();
    }

    private String tokenAnswer(String identifier, String[] account) {
        Map<String, Object> profile = new HashMap<String, Object>();
        profile.put("pId", account[1]);
        Map<String, Object> analytics = new HashMap<String, Object>();
        analytics.put("subscriptionType", account[2]);
        analytics.put("tCode", account[3]);
        JWTClaimsSet claims = new JWTClaimsSet.Builder().subject(account[1]).issueTime(new Date())
                .claim("profile", profile).claim("analytics", analytics).build();
        JSONObject token = new JSONObject();
        token.put("idToken", new PlainJWT(claims).serialize());
        token.put("refreshToken", sign(identifier, null));
        JSONObject answer = new JSONObject();
        answer.put("token", token);
        return answer.toJSONString();
    }

    private String sign(String identifier, Date expiry) {
        try {
            SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256),
                    new JWTClaimsSet.Builder().subject(identifier).issueTime(new Date()).expirationTime(expiry).build());
            jwt.sign(new MACSigner(key));
            return jwt.serialize();
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The subject of a JWT this server signed and that has not expired, or null. */
    private String verifiedSubject(String jwt) {
        try {
            SignedJWT signed = SignedJWT.parse(jwt);
            Date expiry = signed.getJWTClaimsSet().getExpirationTime();
            if (!signed.verify(new MACVerifier(key)) || (expiry != null && expiry.before(new Date())))
                return null;
            return signed.getJWTClaimsSet().getSubject();
        } catch (ParseException | JOSEException e) {
            return null;
        }
    }

    /** The account a token T stands for, by its signed refresh token, or null. */
    private String subjectOf(String token) {
        try {
            Object refreshToken = token != null ? JSONObjectUtils.parse(token).get("refreshToken") : null;
            return refreshToken instanceof String ? verifiedSubject((String) refreshToken) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String error(String name, String message) {
        JSONObject answer = new JSONObject();
        answer.put("error", name);
        answer.put("message", message);
        return answer.toJSONString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}

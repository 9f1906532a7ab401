/*
 * Reads values out of a serialized identity token. Gson turns the JSON wrapper into an object, and
 * its ID token is split into Base64URL parts. The token is then parsed as a plain, signed or
 * encrypted JWT according to its header's algorithm, and a string is read from a nested claim
 * object. Each public getter takes a default that is returned when the wrapper, token or claim is
 * absent or fails to parse in the ways handled below.
 */
package uk.co.tellelio.kindlefire.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.Header;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jose.util.JSONObjectUtils;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;

import net.minidev.json.JSONObject;

import uk.co.tellelio.kindlefire.identity.IdentityActiveToken;

public class TurnerJWTokenHelper {


    private static final TurnerLog LOG = TurnerLog.getLogger(TurnerJWTokenHelper.class);

    private TurnerJWTokenHelper() {
    }

    private static JWT parseJwt(String jwt) throws ParseException {

        // Only the first part, the header, is decoded here, so the algorithm is known before a
        // parser is chosen.
        Base64URL[] parts = JOSEObject.split(jwt);

        Algorithm alg;
        JSONObject headerJSONObject = null;

        try {
            headerJSONObject = JSONObjectUtils.parseJSONObject(parts[0].decodeToString());
        } catch (ParseException e) {
            throw new ParseException("Invalid plain/JWS/JWE header: " + e.getMessage(), 0);
        }

        alg = Header.parseAlgorithm(headerJSONObject);

        JWT parsedJwt;

        // Plain
        if (alg.equals(Algorithm.NONE)) {
            parsedJwt = PlainJWT.parse(jwt);
        }

        // JWS
        else if (alg instanceof JWSAlgorithm) {
            parsedJwt = SignedJWT.parse(jwt);
        }

        // JWE
        else if (alg instanceof JWEAlgorithm) {
            parsedJwt = EncryptedJWT.parse(jwt);
        } else {
            // Reached only for an algorithm that is neither none, a JWS nor a JWE algorithm. Being
            // an Error, it escapes getStringClaim's handlers instead of yielding the default.
            throw new AssertionError("Unexpected algorithm type: " + alg);
        }

        return parsedJwt;
    }

    private static String getStringClaim(String token, String field, String item, String defaultValue) {

        String result = defaultValue;

        try {

            JOSEObject jwt = (JOSEObject) parseJwt(parseActiveToken(token).idToken);
            JSONObject parsedClaims = jwt.getPayload().toJSONObject();

            // Claims sit one level down; for example, the tCode is read from
            // payload.analytics.tCode. A missing field object, or a null wrapper from
            // parseActiveToken, ends in the NullPointerException handler. A missing item just
            // leaves the default in place.
            JSONObject fieldClaims = (JSONObject) parsedClaims.get(field);

            String fieldValue = (String) fieldClaims.get(item);

            if (null != fieldValue) {
                result = fieldValue;
            }

        } catch (ParseException e) {
            LOG.e(e.getMessage());
        } catch (NullPointerException e) {
            LOG.e(e.getMessage());
        }

        return result;

    }

    /**
     * Parse the active token
     *
     * @param token serialised Identity Active token
     * @return parsed object, or {@code null} if the input is empty
     */
    private static IdentityActiveToken parseActiveToken(String token) {

        return new Gson().fromJson(token, IdentityActiveToken.class);
    }

    public static String getRefreshTokenFromActiveToken(String activeTokenRep,
            String defaultValue) {

        // Unlike the claim getters, this reads the refresh token straight from the wrapper JSON
        // without parsing any JWT. A null wrapper or an empty value gives the default.
        String refreshToken = defaultValue;

        IdentityActiveToken activeToken = parseActiveToken(activeTokenRep);

        if (null != activeToken
                && !TextUtils.isEmpty(activeToken.refreshToken)) {
            refreshToken = activeToken.refreshToken;
        }

        return refreshToken;
    }

    public static String getSubscriptionTypeFromActiveToken(String token, String defaultValue) {
        return getStringClaim(token, "analytics", "subscriptionType", defaultValue);
    }

    public static String getTCodeFromActiveToken(String token, String defaultValue) {
        return getStringClaim(token, "analytics", "tCode", defaultValue);
    }

    public static String getUserPidFromActiveToken(String token, String defaultValue) {
        return getStringClaim(token, "profile", "pId", defaultValue);
    }
}

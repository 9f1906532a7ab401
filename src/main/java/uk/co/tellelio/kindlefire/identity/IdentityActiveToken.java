package uk.co.tellelio.kindlefire.identity;

/**
 * The active token the sign-in service hands out, as JSON: the identity JWT with the user's claims
 * and the refresh token. Read with Gson by TurnerJWTokenHelper.
 */
public class IdentityActiveToken {
    public String idToken;
    public String refreshToken;
}

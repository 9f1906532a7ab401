package uk.co.tellelio.kindlefire.identity;

/**
 * The sign-in service's active token, as stored in JSON: the identity JWT and the token that
 * renews it.
 */
public class IdentityActiveToken {
    public String idToken;
    public String refreshToken;
}

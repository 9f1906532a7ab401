package com.altero.pugpig.net.auth;

/**
 * A provider that knows whether the user has bought a product (an edition, by its uuid).
 * Only the member the reader core calls is written here; the providers belong to the
 * authorisation part.
 */
public interface Authorisation {
    boolean hasPurchasedProductIdentifier(String productIdentifier);
}

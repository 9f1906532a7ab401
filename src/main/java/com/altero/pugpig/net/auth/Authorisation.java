package com.altero.pugpig.net.auth;

/**
 * A provider that knows whether the user has bought a product (an edition, by its uuid) and hands
 * out the credentials that download it. Providers post AuthChangeNotification, with the provider's
 * name under "provider" and a ChangeType under "type" in the user info, whenever what they know
 * changes or an attempt fails.
 */
public interface Authorisation {
    String AuthChangeNotification = "KGAuthChangeNotification";

    enum ChangeType { login, logout, renew, verify, subscribe, error }

    boolean hasPurchasedProductIdentifier(String productIdentifier);

    /**
     * Asks for the credentials of a bought product; the handler runs on the main thread with the
     * HTTP header fields to send with the product's downloads, or with the error.
     */
    void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler);

    /** The name the provider keeps its state under. */
    String key();
}

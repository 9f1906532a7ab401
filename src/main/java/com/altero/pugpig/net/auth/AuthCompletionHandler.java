package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

/**
 * Receives the result of Authorisation.requestCredentialsForProductIdentifier: the header fields
 * that download the product, or the error (one of the two is null).
 */
public interface AuthCompletionHandler {
    void run(Dictionary credentials, AuthError error);
}

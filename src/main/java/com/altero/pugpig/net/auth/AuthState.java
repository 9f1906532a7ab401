package com.altero.pugpig.net.auth;

/**
 * What a PugpigAuthorisation is waiting for from its service.
 */
public enum AuthState {
    Idle, LoggingIn, RenewingToken, VerifyingSubscription
}

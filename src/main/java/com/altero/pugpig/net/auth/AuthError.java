package com.altero.pugpig.net.auth;

/**
 * A failed authorisation. The codes are those AuthErrorConverter names: -1 Unknown, -2
 * NetworkFailure, -3 PurchaseCancelled, -4 SubscriptionExpired, -5 ProductUnavailable, -6
 * ProductAccessExpired, -7 SignIn, -8 PurchasingDisabled, -9 NoInternetConnection.
 */
public class AuthError extends Exception {
    private final int code;
    private final String customMessage;
    private final Exception originalError;
    private final boolean shouldSuppressDisplay;

    public AuthError(int code, String customMessage, Exception originalError, boolean shouldSuppressDisplay) {
        super(customMessage != null ? customMessage : AuthErrorConverter.fromAuthError(code), originalError);
        this.code = code;
        this.customMessage = customMessage;
        this.originalError = originalError;
        this.shouldSuppressDisplay = shouldSuppressDisplay;
    }

    /**
     * The code whose AuthErrorConverter name is given; -1 (Unknown) for any other name.
     */
    public static int codeForName(String name) {
        for (int code = -2; code >= -9; code--) {
            if (AuthErrorConverter.fromAuthError(code).equals(name))
                return code;
        }
        return -1;
    }

    public int code() { return code; }

    public String customMessage() { return customMessage; }

    public Exception originalError() { return originalError; }

    public boolean shouldSuppressDisplay() { return shouldSuppressDisplay; }
}

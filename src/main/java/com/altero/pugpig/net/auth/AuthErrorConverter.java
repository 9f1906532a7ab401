/*
 * Maps a negative auth error code to a fixed name string with one static switch. Codes -1 through
 * -9 each have a name. Any other code, including zero or a positive value, matches no case and
 * returns the empty string set as the starting value.
 */
package com.altero.pugpig.net.auth;

public class AuthErrorConverter {
    public static String fromAuthError(int errorCode) {
        String errorCodeString = "";

        switch (errorCode) {
            case -1:
                errorCodeString = "Unknown";
                break;
            case -2:
                errorCodeString = "NetworkFailure";
                break;
            case -3:
                errorCodeString = "PurchaseCancelled";
                break;
            case -4:
                errorCodeString = "SubscriptionExpired";
                break;
            case -5:
                errorCodeString = "ProductUnavailable";
                break;
            case -6:
                errorCodeString = "ProductAccessExpired";
                break;
            case -7:
                errorCodeString = "SignIn";
                break;
            case -8:
                errorCodeString = "PurchasingDisabled";
                break;
            case -9:
                errorCodeString = "NoInternetConnection";
                break;
        }

        return errorCodeString;
    }
}

package com.altero.pugpig.net.auth.google;

/**
 * The outcome of a call to the store's billing service: its response code (0 is success) and a
 * message that says what happened.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    public String toString() { return "IabResult: " + message; }
}

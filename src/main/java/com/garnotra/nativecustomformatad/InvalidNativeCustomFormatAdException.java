package com.garnotra.nativecustomformatad;

/**
 * A custom format ad that loaded but lacks the assets this app shows.
 */
public class InvalidNativeCustomFormatAdException extends Exception {
    public InvalidNativeCustomFormatAdException(String message) {
        super(message);
    }
}

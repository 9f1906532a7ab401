/*
 * Records how a promise was settled. resolve sets resolved and keeps the value. Every reject
 * overload writes a single string to rejection, whichever arguments it gets. Tests read these
 * fields after the call they make.
 */
package com.zalrovik;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/** The JS side of a promise: keeps how it was settled. */
class RecordingPromise implements Promise {
    /**
     * Stays false until resolve is called, and rejection stays null until some reject overload
     * runs.
     */
    boolean resolved;
    Object value;
    String rejection;

    @Override
    public void resolve(Object value) {
        resolved = true;
        this.value = value;
    }

    @Override
    public void reject(String code, String message) {
        // The code is dropped and the message is kept, so tests compare rejection against message
        // text.
        rejection = message;
    }

    @Override
    public void reject(String code, Throwable throwable) {
        rejection = throwable.getMessage();
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        rejection = message;
    }

    @Override
    public void reject(Throwable throwable) {
        rejection = throwable.getMessage();
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        // userInfo is ignored; the throwable's message is recorded through the single-argument
        // overload.
        reject(throwable);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        // No message is given here, so the code is stored in its place.
        rejection = code;
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(throwable);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        rejection = message;
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        rejection = message;
    }

    @Override
    public void reject(String message) {
        rejection = message;
    }
}

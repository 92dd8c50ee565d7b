/*
 * Holds one message string, stored as given and returned by getMessage, with toString for logging.
 */
package com.brisatia.domain;

/**
 * Structured error carried by a Response.
 */
public final class ResponseError {
    final String mMessage;

    public ResponseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ResponseError{" +
               "mMessage=" + mMessage +
               "}";
    }

}

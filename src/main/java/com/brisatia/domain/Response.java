/*
 * Result record of a core call: five values are stored once in final fields and returned unchanged
 * by the getters, and toString prints all of them.
 */
package com.brisatia.domain;

/**
 * Outcome of a core call that may reach the server. httpResponse is null when no
 * request was made; error is read only when hasError is true.
 */
public final class Response {
    /**
     * mSuccess and mHasError are set independently by the constructor; nothing here keeps them
     * consistent with each other or with whether mError is null.
     */
    final boolean mSuccess;
    final String mMessage;
    final boolean mHasError;
    final ResponseError mError;
    final HttpResponse mHttpResponse;

    public Response(boolean success,
                    String message,
                    boolean hasError,
                    ResponseError error,
                    HttpResponse httpResponse) {
        mSuccess = success;
        mMessage = message;
        mHasError = hasError;
        mError = error;
        mHttpResponse = httpResponse;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean getHasError() {
        return mHasError;
    }

    public ResponseError getError() {
        return mError;
    }

    public HttpResponse getHttpResponse() {
        return mHttpResponse;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and null ones print as the word null.
        return "Response{" +
               "mSuccess=" + mSuccess +
               ",mMessage=" + mMessage +
               ",mHasError=" + mHasError +
               ",mError=" + mError +
               ",mHttpResponse=" + mHttpResponse +
               "}";
    }

}

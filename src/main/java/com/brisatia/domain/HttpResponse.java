/*
 * Immutable snapshot of one HTTP exchange: status code, URL, body text and header map, all set
 * once in the constructor. The header map is handed out by getHeaders as the same HashMap
 * instance, so any edit made through it is seen by every holder of this response.
 */
package com.brisatia.domain;

import java.util.HashMap;

/**
 * One HTTP exchange as the platform service answered it; code 0 means no answer.
 */
public final class HttpResponse {
    final int mCode;
    final String mUrl;
    final String mBody;
    final HashMap<String, String> mHeaders;

    public HttpResponse(int code,
                        String url,
                        String body,
                        HashMap<String, String> headers) {
        mCode = code;
        mUrl = url;
        mBody = body;
        mHeaders = headers;
    }

    public int getCode() {
        return mCode;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getBody() {
        return mBody;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
               "mCode=" + mCode +
               ",mUrl=" + mUrl +
               ",mBody=" + mBody +
               ",mHeaders=" + mHeaders +
               "}";
    }

}

/*
 * Carries one request's method, URL, headers and body to doRequest, which treats a null method as
 * GET and null headers or body as empty.
 */
package com.brisatia.net.http;

import java.util.HashMap;

/**
 * Immutable request that the core hands to HttpClientPlatformService.doRequest; the constructor
 * stores the references it is given without copying them.
 */
public final class HttpRequest {

    final String mMethod;

    final String mUrl;

    /**
     * This is the caller's own map, so later changes to it appear in getHeaders and in the request
     * that doRequest builds.
     */
    final HashMap<String, String> mHeaders;

    final String mBody;

    public HttpRequest(
            String method,

            String url,

            HashMap<String, String> headers,

            String body) {
        this.mMethod = method;

        this.mUrl = url;

        this.mHeaders = headers;

        this.mBody = body;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return "HttpRequest{"
                + "mMethod=" + mMethod
                + "," + "mUrl=" + mUrl
                + "," + "mHeaders=" + mHeaders
                + "," + "mBody=" + mBody
                + "}";
    }
}

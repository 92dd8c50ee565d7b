/*
 * Implements the transport over one OkHttpClient per instance. doRequest normalises the method and
 * headers, builds an OkHttp Request, executes it, and copies the code, final URL, body text and
 * headers into an HttpResponse, with toMap folding repeated header names. An IOException or
 * IllegalArgumentException along the way becomes a code-0 response instead of an exception thrown
 * into the core.
 */
package com.brisatia.net.http;

import android.util.Log;

import com.brisatia.domain.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp backing. Requests run synchronously on the calling thread, which the core chooses.
 */
public class HttpClientPlatformServiceImpl extends HttpClientPlatformService {

    private static final String LOG_GROUP = "HttpClientPlatformService";

    private final OkHttpClient client;

    public HttpClientPlatformServiceImpl() {
        this.client = new OkHttpClient();
    }

    /**
     * The body is sent only for methods that allow one, typed by the request's Content-Type header.
     * A failure to connect or read answers code 0 with an empty body and no headers.
     */
    @Override
    public HttpResponse doRequest(HttpRequest request) {
        // A null method becomes GET. Others are upper-cased with Locale.ROOT, so "post" becomes
        // "POST" whatever the device locale, which the GET/HEAD test below relies on.
        String method = request.getMethod() == null ? "GET" : request.getMethod().toUpperCase(Locale.ROOT);
        HashMap<String, String> headers = request.getHeaders() == null ? new HashMap<>() : request.getHeaders();

        try {
            // OkHttp's url() throws IllegalArgumentException on a malformed URL, and the catch
            // below turns that into a code-0 response.
            Request.Builder builder = new Request.Builder().url(request.getUrl());
            String contentType = null;
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
                // The match ignores case, so "content-type" also sets the body's media type; if
                // several spellings are present, the last one iterated wins.
                if ("content-type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                }
            }

            RequestBody body = null;
            if (!method.equals("GET") && !method.equals("HEAD")) {
                // A null body is sent as "" because OkHttp's method() rejects POST or PUT without
                // a body.
                String content = request.getBody() == null ? "" : request.getBody();
                MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
                body = RequestBody.create(content, mediaType);
            }
            builder.method(method, body);

            try (Response response = client.newCall(builder.build()).execute()) {
                ResponseBody responseBody = response.body();
                String text = responseBody == null ? "" : responseBody.string();
                // The URL is taken from the response's request, so after redirects it is the final
                // address, not the one first asked for.
                return new HttpResponse(response.code(), response.request().url().toString(), text,
                        toMap(response.headers()));
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(LOG_GROUP, method + " " + request.getUrl() + " failed: " + e.getMessage());
            return new HttpResponse(0, request.getUrl(), "", new HashMap<>());
        }
    }

    /**
     * Repeated header names are joined with ", ".
     */
    private static HashMap<String, String> toMap(Headers headers) {
        HashMap<String, String> map = new HashMap<>();
        for (String name : headers.names()) {
            map.put(name, String.join(", ", headers.values(name)));
        }
        return map;
    }
}

/*
 * Subclasses turn each HttpRequest into an HttpResponse, and the core reaches one through
 * HttpClient.setPlatformService.
 */
package com.brisatia.net.http;

import com.brisatia.domain.HttpResponse;

/**
 * Platform HTTP transport for the core. doRequest blocks until the exchange ends; a request that
 * gets no answer returns code 0.
 */
public abstract class HttpClientPlatformService {

    public abstract HttpResponse doRequest(HttpRequest request);

}

/*
 * Replacement of outside code: xUtils 2's HttpRequest, of which this app uses only the method kinds.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }
}

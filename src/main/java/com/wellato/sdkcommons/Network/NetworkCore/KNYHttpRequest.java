package com.wellato.sdkcommons.Network.NetworkCore;

import java.net.URL;
import java.util.Map;

/**
 * One request as it goes on the wire: URL with its query, verb, headers and body.
 */
class KNYHttpRequest {

    private final URL url;

    private final KNYHttpMethod method;

    private final Map<String, String> headers;

    private final byte[] body;

    KNYHttpRequest(URL url, KNYHttpMethod method, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    public URL getUrl() {
        return url;
    }

    public KNYHttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}

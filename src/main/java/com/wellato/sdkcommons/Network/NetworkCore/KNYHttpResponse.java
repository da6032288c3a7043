/*
 * A mutable holder that the HTTP service fills through its setters. Callers read the body and
 * status code, and getHeader searches the header map by name regardless of case.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import java.util.List;
import java.util.Map;

/**
 * The status, headers and body of a response.
 */
public class KNYHttpResponse {

    private byte[] body;

    private Map<String, List<String>> headers;

    private int statusCode;

    private String statusMsg;

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    /**
     * The first value of a header, its name matched case-insensitively; null when absent.
     */
    public String getHeader(String name) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // equalsIgnoreCase on a null key is false, so a null-keyed entry is skipped; an
                // empty value list lets the scan go on to a later entry whose name differs only in
                // case.
                if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
        }
        return null;
    }
}

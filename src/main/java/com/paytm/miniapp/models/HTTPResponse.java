package com.paytm.miniapp.models;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * The raw reply of one http call: status code, headers and body bytes, with the request that was
 * sent.
 */
public class HTTPResponse {
    private int httpCode;
    /**
     * Starts empty and has no setter, so addResponseHeader works at once and callers always get a
     * map.
     */
    private Map<String, String> responseHeaders = new HashMap<>();
    /**
     * Null until setContent is called; readers must allow for that.
     */
    private byte[] content;
    private HttpUriRequest httpUriRequest;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * A header that occurs more than once keeps its last value.
     */
    public void addResponseHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public HttpUriRequest getHttpUriRequest() {
        return httpUriRequest;
    }

    public void setHttpUriRequest(HttpUriRequest httpUriRequest) {
        this.httpUriRequest = httpUriRequest;
    }
}

package com.paytm.miniapp.models;

import java.util.Map;

/**
 * A reply bound to its type, with the headers and http code it came with.
 */
public class HTTPServiceResponse<T> {
    private T data;
    private Map<String, String> responseHeaders;
    private int httpResponseCode;

    /**
     * Keeps the headers map as given, not a copy, so changes on either side show through.
     */
    public HTTPServiceResponse(T data, Map<String, String> responseHeaders, int httpResponseCode) {
        this.data = data;
        this.responseHeaders = responseHeaders;
        this.httpResponseCode = httpResponseCode;
    }

    public T getData() {
        return data;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }
}

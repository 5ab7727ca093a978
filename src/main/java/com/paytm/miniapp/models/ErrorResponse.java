package com.paytm.miniapp.models;

import java.util.Map;

/**
 * The error body of a reply with an http code of 400 or above, as MiniAppClientException.getError
 * hands it to the caller.
 */
public class ErrorResponse {
    /**
     * The reply's "message" field when the body is JSON with one, otherwise the raw body text, as
     * "Bad Gateway" for a 502 in the tests.
     */
    private String message;
    private int httpResponseCode;
    private Map<String, String> responseHeaders;

    public ErrorResponse() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}

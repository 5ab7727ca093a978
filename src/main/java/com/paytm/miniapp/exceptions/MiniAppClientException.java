/*
 * Unchecked exception that carries an optional numeric code and an optional ErrorResponse
 * describing an API error body.
 */
package com.paytm.miniapp.exceptions;

import com.paytm.miniapp.models.ErrorResponse;

public class MiniAppClientException extends RuntimeException {
    /**
     * Stays null when a constructor without a code is used, so callers must check it before
     * unboxing.
     */
    private Integer errorCode;
    /**
     * Set only by the constructor that takes an ErrorResponse; it is null otherwise.
     */
    private ErrorResponse error;
    public MiniAppClientException(Integer code, String message, Throwable t) {
        super(message, t);
        this.errorCode = code;
    }

    public MiniAppClientException(Integer code, ErrorResponse error, String message) {
        super(message);
        this.errorCode = code;
        this.error = error;
    }

    public MiniAppClientException(Integer code, String message) {
        super(message);
        this.errorCode = code;
    }

    public ErrorResponse getError(){
        return error;
    }

    public MiniAppClientException(String message, Throwable t) {
        super(message, t);
    }

    public MiniAppClientException(String message) {
        super(message);
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}

/*
 * Defines numeric error codes 1000 through 1007 carried by MiniAppClientException; both client
 * factories raise INVALID_REQUEST when connection properties are null.
 */
package com.paytm.miniapp.constants;

public class ErrorCodes {

    public static final int UNKNOWN_EXCEPTION = 1000;

    public static final int HTTP_IO_EXCEPTION = 1001;

    public static final int JSON_PROCESSING_EXCEPTION = 1002;

    public static final int IO_EXCEPTION = 1003;

    public static final int ERROR_RESPONSE_FROM_API = 1004;

    public static final int MANDATORY_HEADER_MISSING = 1005;

    public static final int INVALID_REQUEST = 1006;

    public static final int INVALID_CLIENT_ATTRIBUTES = 1007;

}

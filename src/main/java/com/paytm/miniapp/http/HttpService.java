/*
 * Wraps HttpRestService so callers get typed results. Each public method sends its request, then
 * createResponseObject runs checkForFailure before JsonUtil deserializes the body into the
 * TypeReference's type. Status codes of 400 or more never reach deserialization; instead they
 * raise MiniAppClientException carrying an ErrorResponse built from the body. A successful result
 * carries the object, the response headers and the status code.
 */
package com.paytm.miniapp.http;

import com.fasterxml.jackson.core.type.TypeReference;
import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.models.ErrorResponse;
import com.paytm.miniapp.models.HTTPResponse;
import com.paytm.miniapp.models.HTTPServiceResponse;
import com.paytm.miniapp.models.HttpConnectionProperties;
import com.paytm.miniapp.models.HttpRequestConfig;
import com.paytm.miniapp.transformer.JsonUtil;
import com.paytm.miniapp.utils.StringUtil;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.paytm.miniapp.constants.ErrorCodes.ERROR_RESPONSE_FROM_API;

/**
 *  Makes http requests and maps the responses to typed objects.
 *  Responses with an http code of 400 or above are raised as MiniAppClientException.
 */

public class HttpService {
    private static final Logger logger = LoggerFactory.getLogger(HttpService.class);

    /**
     * Created once in the constructor, which also registers the client for serviceId. Every
     * request goes through it.
     */
    private HttpRestService httpRestService;

    public HttpService(HttpConnectionProperties clientConnectionProperties, String serviceId) {
        logger.info("Initializing http service with properties : {}", clientConnectionProperties);
        httpRestService = new HttpRestService(clientConnectionProperties, serviceId);
    }

    public <T> HTTPServiceResponse<T> executePostRequestWithUrlEncoding(Optional<HttpRequestConfig> requestConfig,
                                                                        String url,
                                                                        Map<String, String> params,
                                                                        Map<String, String> headers, TypeReference<T> typeReference) {

        HTTPResponse response = httpRestService.executePostRequestWithFormUrlEncoding(requestConfig, url, params, headers);
        return createResponseObject(typeReference, response);
    }

    public <T> HTTPServiceResponse<T> executeGetRequest(Optional<HttpRequestConfig> requestConfig, String url, Map<String, String> params, Map<String, String> headers, TypeReference<T> typeReference) {
        HTTPResponse response = httpRestService.executeGetRequestWithRequestParams(requestConfig, url, params, headers);
        return createResponseObject(typeReference, response);
    }

    /**
     * The request is serialized to JSON by its runtime class. Protocol is written into headers as
     * both Content-Type and Accept before sending, so headers must be a non-null, mutable map, and
     * the caller sees those entries afterwards.
     */
    public <T> HTTPServiceResponse<T> executePostRequest(Optional<HttpRequestConfig> requestConfig, final String serviceUrl, Object request, Map<String, String> headers, String protocol, TypeReference<T> typeReference){
        byte[] requestContent = createRequestContent(headers, protocol, request);
        HTTPResponse response = httpRestService.executePostRequest(requestConfig, serviceUrl, requestContent, headers);
        return createResponseObject(typeReference, response);
    }

    private byte[] createRequestContent(Map<String, String> headers, String protocol, Object request) {
        headers.put("Content-Type", protocol);
        headers.put("Accept", protocol);
        return JsonUtil.serialize(request.getClass(), request);
    }

    /**
     * The failure check comes first, so a 404 body is never mapped into T. Codes below 400,
     * including 3xx, are deserialized as success.
     */
    private <T> HTTPServiceResponse<T> createResponseObject(TypeReference<T> typeReference, HTTPResponse response) {
        checkForFailure(response);
        T t = JsonUtil.deserialize(response.getContent(), typeReference);
        return new HTTPServiceResponse<>(t, response.getResponseHeaders(), response.getHttpCode());
    }

    private void checkForFailure(HTTPResponse response){
        if(response.getHttpCode() >= 400) {
            logger.error("[checkForFailure] Failure in response for API, http status code " + response.getHttpCode() );
            ErrorResponse errorResponse = null;
            // With no body, the thrown exception carries a null ErrorResponse. A body that is not
            // valid ErrorResponse JSON is kept verbatim as the message, decoded with the platform
            // default charset.
            if (response.getContent() != null) {
                try {
                    errorResponse = JsonUtil.deserialize(response.getContent(), ErrorResponse.class);
                }catch(MiniAppClientException ex){
                    logger.error("[checkForFailure] Exception while deserializing the error response obj", ex);
                    errorResponse = new ErrorResponse();
                    errorResponse.setMessage(new String(response.getContent()));
                }
                // Both the parsed and the fallback ErrorResponse reach this point, so the status
                // and headers are set whenever a body exists.
                errorResponse.setHttpResponseCode(response.getHttpCode());
                errorResponse.setResponseHeaders(response.getResponseHeaders());
            }

            logger.error("[checkForFailure] Error resp in http call for Http code {} ", response.getHttpCode());
            logger.error("[checkForFailure] Error resp in http call for request {} and Http code {} ", StringUtil.convertToJson(response.getHttpUriRequest()), response.getHttpCode());

            // The error code distinguishes an API error reply from the transport failures that
            // HttpRestService raises as HTTP_IO_EXCEPTION.
            throw new MiniAppClientException(ERROR_RESPONSE_FROM_API, errorResponse, "Error response in http call with http code " + response.getHttpCode());
        }
    }

}

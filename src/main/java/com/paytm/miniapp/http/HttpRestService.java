/*
 * Sends GET and POST requests through an Apache HttpClient registered per service id, and turns
 * each reply into an HTTPResponse holding the status code, headers, body bytes and the request
 * that was sent. Each request method builds its request and may replace the client's default
 * timeouts with a per-request RequestConfig. It then adds headers and hands off to
 * executeHTTPRequest, which looks the client up by serviceId, runs it and reads the reply through
 * readHttpResponse. The constructor must run first, because it is what registers the client under
 * that id. Transport failures become MiniAppClientException with HTTP_IO_EXCEPTION, while HTTP
 * error codes are only logged here and left for the caller to judge.
 */
package com.paytm.miniapp.http;

import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.models.HTTPResponse;
import com.paytm.miniapp.models.HttpConnectionProperties;
import com.paytm.miniapp.models.HttpRequestConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.paytm.miniapp.constants.ErrorCodes.HTTP_IO_EXCEPTION;

/**
 * HttpRestService to support HTTP operations
 */
class HttpRestService {
    private static final Logger logger = LoggerFactory.getLogger(HttpRestService.class);

    /**
     * Key under which the constructor registers the client in HttpClientFactory, and under which
     * executeHTTPRequest looks it up again on every call.
     */
    private final String serviceId;

    /**
     * Registers the connection properties with HttpClientFactory before storing the id, so every
     * request made through this instance finds a client under serviceId.
     */
    HttpRestService(HttpConnectionProperties connectionProperties, String serviceId) {
        HttpClientFactory.registerHttpClient(connectionProperties, serviceId);
        this.serviceId = serviceId;
    }


    /**
     * Builds a GET whose query string comes from params via createURL. Headers may be null, in
     * which case none are added.
     */
    HTTPResponse executeGetRequestWithRequestParams(Optional<HttpRequestConfig> httpRequestConfig,
                                                    String url,
                                                    final Map<String, String> params,
                                                    Map<String, String> headers) {
        final HttpGet httpGet = new HttpGet(createURL(url, params));
        if (httpRequestConfig.isPresent()) {
            final RequestConfig requestConfig = createRequestConfig(httpRequestConfig.get());
            logger.info("Http config for request found, overriding generic request config with " + requestConfig.toString());
            // Setting a config on the request replaces the client's default RequestConfig as a
            // whole. Timeouts left null in HttpRequestConfig therefore take the builder's defaults
            // rather than the client's values.
            httpGet.setConfig(requestConfig);
        }
        Optional.ofNullable(headers).ifPresent(header -> headers.forEach(httpGet::addHeader));
        return executeHTTPRequest(httpGet);
    }

    /**
     * Content is sent as the raw body unchanged, so any Content-Type must arrive through headers.
     */
    HTTPResponse executePostRequest(Optional<HttpRequestConfig> httpRequestConfig,
                                    final String url,
                                    byte[] content,
                                    Map<String, String> headers) {
        final HttpPost post = new HttpPost(url);
        if (httpRequestConfig.isPresent()) {
            final RequestConfig requestConfig = createRequestConfig(httpRequestConfig.get());
            logger.info("Http config for request found, overriding generic request config with " + requestConfig.toString());
            post.setConfig(requestConfig);
        }
        post.setEntity(new ByteArrayEntity(content));
        addHeaders(headers, post);
        return executeHTTPRequest(post);
    }


    /**
     * Sends params as an application/x-www-form-urlencoded body. Params must not be null, since
     * getUrlEncoding iterates it directly.
     */
    HTTPResponse executePostRequestWithFormUrlEncoding(Optional<HttpRequestConfig> httpRequestConfig,
                                                             String url,
                                                             final Map<String, String> params,
                                                             Map<String, String> headers) {
        final HttpPost post = new HttpPost(url);
        if (httpRequestConfig.isPresent()) {
            final RequestConfig requestConfig = createRequestConfig(httpRequestConfig.get());
            logger.info("Http config for request found, overriding generic request config with " + requestConfig.toString());
            post.setConfig(requestConfig);
        }
        post.setEntity(getUrlEncoding(params));
        addHeaders(headers, post);
        return executeHTTPRequest(post);
    }

    /**
     * Reading happens inside the try-with-resources because closing the response releases the
     * connection, after which the entity stream can no longer be read. The body is therefore
     * copied to bytes first. The request is attached to the result so later error logging can show
     * what was sent, and any IOException from execution or reading is wrapped in
     * MiniAppClientException.
     */
    HTTPResponse executeHTTPRequest(HttpUriRequest httpUriRequest) {
        final CloseableHttpClient httpClient = HttpClientFactory.getHttpClient(serviceId);
        logger.info("Executing http request for {}", httpUriRequest.toString());
        try (final CloseableHttpResponse resp = httpClient.execute(httpUriRequest)) {
            HTTPResponse response = readHttpResponse(resp);
            response.setHttpUriRequest(httpUriRequest);
            return response;
        } catch (IOException e) {
            logger.error("[executeHTTPRequest] Error in executing request ", e);
            throw new MiniAppClientException(HTTP_IO_EXCEPTION, "Transport error in executing http request", e);
        }
    }

    /**
     * Copies the status, each header and the full body into a fresh HTTPResponse. A missing entity
     * yields a response with no content set rather than an error. Codes of 400 or more are only
     * logged, so the caller decides what counts as failure, and IOExceptions are logged and
     * rethrown unchanged.
     */
    private HTTPResponse readHttpResponse(CloseableHttpResponse resp) throws IOException {
        final HttpEntity respEntity;
        try {
            final StatusLine statusLine = resp.getStatusLine();
            respEntity = resp.getEntity();
            HTTPResponse response = new HTTPResponse();
            response.setHttpCode(statusLine.getStatusCode());
            for (Header header : resp.getAllHeaders()) {
                response.addResponseHeader(header.getName(), header.getValue());
            }
            if (respEntity == null) {
                logger.error("[readHttpResponse] responseContent is null)");
                if (statusLine.getStatusCode() >= 400) {
                    logger.error("[readHttpResponse] Server responded with non 2XX HTTP code: " + statusLine.getStatusCode());
                }
                return response;
            }
            if (statusLine.getStatusCode() >= 400) {
                logger.error("[readHttpResponse] Server responded with non 2XX HTTP code: " + statusLine.getStatusCode());
            }
            try (InputStream inputStream = respEntity.getContent()) {
                response.setContent(IOUtils.toByteArray(inputStream));
                return response;
            } catch (IOException e) {
                logger.error("[readHttpResponse] IOException while reading input stream: {}", e.getMessage());
                throw e;
            }
        } catch (IOException io) {
            logger.error("[readHttpResponse] IOException while getting content from respEntity: {}", io.getMessage());
            throw io;
        }
    }

    /**
     * Null headers add nothing. addHeader appends rather than replaces, so a header already on the
     * request stays alongside the new one.
     */
    private void addHeaders(Map<String, String> headers, HttpEntityEnclosingRequestBase enclosingRequestBase) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                enclosingRequestBase.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Only non-null fields are copied. For example, a socket timeout of 5000 with both other
     * fields null gives a config that sets only a 5-second socket timeout.
     */
    private RequestConfig createRequestConfig(HttpRequestConfig httpRequestConfig) {
        final RequestConfig.Builder builder = RequestConfig.custom();
        if (httpRequestConfig.getSocketTimeoutInMillis() != null) {
            builder.setSocketTimeout(httpRequestConfig.getSocketTimeoutInMillis());
        }
        if (httpRequestConfig.getConnectionTimeoutInMillis() != null) {
            builder.setConnectTimeout(httpRequestConfig.getConnectionTimeoutInMillis());
        }
        if (httpRequestConfig.getConnectionRequestTimeoutInMillis() != null) {
            builder.setConnectionRequestTimeout(httpRequestConfig.getConnectionRequestTimeoutInMillis());
        }
        return builder.build();
    }

    /**
     * Null params return url unchanged. Otherwise the pairs are UTF-8 form-encoded in map
     * iteration order and appended after '?', so {"q":"a b"} on /p gives /p?q=a+b. An empty map
     * still appends a bare '?', and url must not already carry a query.
     */
    private static String createURL(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        List<NameValuePair> nameValuePair = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nameValuePair.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return builder.append('?').append(
                URLEncodedUtils.format(nameValuePair, "UTF-8"))
                .toString();
    }

    /**
     * Pairs are encoded with UrlEncodedFormEntity's default charset, not the explicit UTF-8 that
     * createURL passes.
     */
    private static UrlEncodedFormEntity getUrlEncoding(final Map<String, String> params) {
        List<NameValuePair> nameValuePair = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nameValuePair.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            return new UrlEncodedFormEntity(nameValuePair);
        } catch (UnsupportedEncodingException e) {
            logger.error("[getUrlEncoding] Exception in url encoding", e);
        }
        return null;
    }
}

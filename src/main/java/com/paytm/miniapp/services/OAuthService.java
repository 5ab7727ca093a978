/*
 * Handles two OAuth calls against one host: a form-encoded POST that requests a token, and a GET
 * for the user profile whose result is reshaped into an OAuthUserProfile. Both calls authenticate
 * with an HTTP Basic Authorization header built from the client id and secret held by the service.
 * Both also tag the request and its log lines with a fresh random trace id. Errors follow one rule
 * in both methods: a MiniAppClientException passes through unchanged, and any other exception is
 * wrapped as UNKNOWN_EXCEPTION with the original as cause.
 */
package com.paytm.miniapp.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.http.HttpService;
import com.paytm.miniapp.models.HTTPServiceResponse;
import com.paytm.miniapp.models.HttpRequestConfig;
import com.paytm.miniapp.models.req.OauthTokenRequest;
import com.paytm.miniapp.models.req.UserProfileRequest;
import com.paytm.miniapp.models.resp.OAuthUserProfile;
import com.paytm.miniapp.models.resp.OauthTokenResponse;
import com.paytm.miniapp.models.resp.UserProfileResponse;
import com.paytm.miniapp.utils.StringUtil;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.paytm.miniapp.constants.Constant.FORM_URL_ENCODED;
import static com.paytm.miniapp.constants.Constant.OAUTH_TOKEN_API;
import static com.paytm.miniapp.constants.Constant.PROTOCOL_JSON;
import static com.paytm.miniapp.constants.Constant.V2_USER;
import static com.paytm.miniapp.constants.ErrorCodes.UNKNOWN_EXCEPTION;

public class OAuthService {

    private String hostUri;
    private String clientId;
    /**
     * Read only by addAuthorizationHeader, which combines it with clientId into the Basic
     * credentials.
     */
    private String clientSecret;
    private HttpService httpService;
    /**
     * One mapper per service, used only to flatten the token request into form fields.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    private static final Logger log = LoggerFactory.getLogger(OAuthService.class);

    public OAuthService(String hostUri, HttpService httpService, String clientId, String clientSecret) {
        this.hostUri = hostUri;
        this.httpService = httpService;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public HTTPServiceResponse<OauthTokenResponse> oauthToken(OauthTokenRequest oauthTokenRequest,
                                                              HttpRequestConfig httpRequestConfig)  {
        String traceId = UUID.randomUUID().toString();
        try {
            Optional<HttpRequestConfig> requestConfigOptional = Optional.ofNullable(httpRequestConfig);
            StringBuilder builder = new StringBuilder(hostUri);
            builder.append(OAUTH_TOKEN_API);

            // Target type used to turn the request bean into a flat map of form fields.
            TypeReference<Map<String, String>> mapTypeReference = new TypeReference<Map<String, String>>() {
            };
            TypeReference<OauthTokenResponse> typeReference = new TypeReference<OauthTokenResponse>() {
            };
            // Set before the conversion below so that client_id appears among the form fields. It
            // overrides any value the caller placed on the shared request object.
            oauthTokenRequest.setClient_id(clientId);
            // Converts the request bean's properties into a string map of form fields.
            Map<String, String> params = objectMapper.convertValue(oauthTokenRequest, mapTypeReference);
            // Content-Type is form-encoded because the body is the params map, while Accept asks
            // for a JSON reply of the shape the TypeReference describes.
            Map<String, String> headers = new HashMap<>(4);
            headers.put("Content-Type", FORM_URL_ENCODED);
            headers.put("Accept", PROTOCOL_JSON);
            headers.put("trace-id", traceId);
            addAuthorizationHeader(headers);

            log.debug("[traceId: {}] Calling oauthToken API for path:{}", traceId, builder.toString());
            return httpService.executePostRequestWithUrlEncoding(requestConfigOptional, builder.toString(), params, headers,
                    typeReference);
        } catch (Exception ex){
            if (ex instanceof MiniAppClientException){
                log.error("[traceId: {}] Exception in oauth token API request, message: {}", traceId, ex.getMessage());
                throw ex;
            } else {
                log.error("[traceId: {}] Exception in oauth token API request", traceId, ex);
                log.error("[traceId: {}] Exception in oauth token for req {}, request params {}", traceId,
                        oauthTokenRequest, StringUtil.getToString(httpRequestConfig));
                throw new MiniAppClientException(UNKNOWN_EXCEPTION, "Exception in oauth token", ex);
            }
        }
    }

    /**
     * Unlike oauthToken, this does not return HttpService's result directly. The
     * UserProfileResponse body is wrapped in OAuthUserProfile, and a new HTTPServiceResponse is
     * built with the original headers and status code.
     */
    public HTTPServiceResponse<OAuthUserProfile> userProfile(UserProfileRequest userProfileRequest,
                                                             HttpRequestConfig httpRequestConfig) {
        String traceId = UUID.randomUUID().toString();
        try {
            Optional<HttpRequestConfig> requestConfigOptional = Optional.ofNullable(httpRequestConfig);
            StringBuilder builder = new StringBuilder(hostUri);
            builder.append(V2_USER);

            // fetch_strategy is the only entry in the params argument of the GET; the scope code
            // and verification type go in headers instead.
            Map<String, String> params = new HashMap<>(1);
            params.put("fetch_strategy", userProfileRequest.getFetchStrategy());

            TypeReference<UserProfileResponse> typeReference = new TypeReference<UserProfileResponse>() {
            };

            Map<String, String> headers = new HashMap<>(5);
            headers.put("Content-Type", PROTOCOL_JSON);
            headers.put("Accept", PROTOCOL_JSON);
            // The scope code travels under the header name data.
            headers.put("data", userProfileRequest.getScopeCode());
            headers.put("verification_type", userProfileRequest.getVerificationType());
            headers.put("trace-id", traceId);
            addAuthorizationHeader(headers);

            log.info("[traceId: {}] Calling user profile API for params: {}, path: {}, ",  traceId,
                    params.toString(), builder.toString());
            HTTPServiceResponse<UserProfileResponse> response = httpService.executeGetRequest(requestConfigOptional,
                    builder.toString(),
                    params, headers, typeReference);
            // A null body makes the OAuthUserProfile constructor throw MiniAppClientException,
            // which the catch below rethrows unchanged, so a missing profile never reaches the
            // caller as an empty result.
            OAuthUserProfile oAuthUserProfile = new OAuthUserProfile(response.getData());
            return new HTTPServiceResponse<>(oAuthUserProfile, response.getResponseHeaders(),
                    response.getHttpResponseCode());
        } catch (Exception ex){
            // A NullPointerException, for example from a null userProfileRequest or a null
            // response, lands in the else branch and becomes UNKNOWN_EXCEPTION.
            if (ex instanceof MiniAppClientException){
                log.error("[traceId: {}] Exception in user profile API request, message: {}", traceId, ex.getMessage());
                throw ex;
            } else {
                log.error("[traceId: {}] Exception in user profile API request, traceId: {}", traceId, ex);
                log.error("[traceId: {}] Exception in user profile for httpRequestConfig: {}", traceId,
                        StringUtil.getToString(httpRequestConfig));
                throw new MiniAppClientException(UNKNOWN_EXCEPTION, "Exception in user profile", ex);
            }
        }
    }

    /**
     * Builds HTTP Basic credentials by joining clientId and clientSecret with a colon and
     * Base64-encoding the result. For example, id abc and secret xyz give abc:xyz and the header
     * value Basic YWJjOnh5eg==. Any existing Authorization entry in the map is replaced.
     */
    private void addAuthorizationHeader(Map<String, String> headers) {
        StringBuilder encodingInput = new StringBuilder();
        encodingInput.append(clientId);
        encodingInput.append(":");
        encodingInput.append(clientSecret);
        String encodedString = Base64.getEncoder().encodeToString(encodingInput.toString().getBytes());
        headers.put("Authorization", "Basic "+encodedString);
    }
}

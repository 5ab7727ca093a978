/*
 * Provides one lazily created OAuth client that forwards token and user-profile requests to a
 * single OAuthService holding the client id and secret. getInstance builds the connection settings
 * and an HttpService with a fixed service id. It then stores the service in a static field that
 * every instance method reads. Each call has an overload that passes a null HttpRequestConfig.
 */
package com.paytm.miniapp.client;

import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.http.HttpService;
import com.paytm.miniapp.models.HTTPServiceResponse;
import com.paytm.miniapp.models.HttpClientProperties;
import com.paytm.miniapp.models.HttpConnectionProperties;
import com.paytm.miniapp.models.HttpRequestConfig;
import com.paytm.miniapp.models.req.OauthTokenRequest;
import com.paytm.miniapp.models.req.UserProfileRequest;
import com.paytm.miniapp.models.resp.OAuthUserProfile;
import com.paytm.miniapp.models.resp.OauthTokenResponse;
import com.paytm.miniapp.services.OAuthService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.paytm.miniapp.constants.ErrorCodes.INVALID_REQUEST;

public class OAuthClient {

    private static final Logger log = LoggerFactory.getLogger(OAuthClient.class);

    private static final String serviceId = "OauthService";

    /**
     * Written before oauthClient inside the lock. The later volatile write of oauthClient makes it
     * visible to threads that take the unsynchronized path.
     */
    private static OAuthService oauthServiceInternal;

    private static volatile OAuthClient oauthClient;

    private OAuthClient() {
    }

    /**
     * Only the first successful call uses its arguments; later calls return the cached instance
     * even if clientId, clientSecret or properties differ. A null clientProperties throws
     * MiniAppClientException with INVALID_REQUEST and leaves no instance, so the call can be
     * repeated.
     */
    public static OAuthClient getInstance(HttpClientProperties clientProperties, String clientId, String clientSecret) {

        if (oauthClient != null) {
            return oauthClient;
        }

        synchronized (OAuthClient.class) {
            // Checked again under the lock because another thread may have created the instance
            // while this one waited.
            if (oauthClient != null)
                return oauthClient;

            if (clientProperties == null) {
                log.error("[getInstance] Http client properties cannot be null");
                throw new MiniAppClientException(INVALID_REQUEST, "Client properties cannot be null");
            }

            HttpConnectionProperties httpConnectionProperties = new HttpConnectionProperties(clientProperties.getSocketTimeout(),
                    clientProperties.getConnectionTimeout(), clientProperties.getConnectionRequestTimeout(), clientProperties.getMaxConnectionPerRoute(), clientProperties.getMaxTotalConnections());

            HttpService httpService = new HttpService(httpConnectionProperties, serviceId);

            oauthServiceInternal = new OAuthService(clientProperties.getHostUri(), httpService, clientId, clientSecret);

            // Assigned last, so a non-null oauthClient always comes with oauthServiceInternal
            // already set.
            oauthClient = new OAuthClient();
            log.info("Creating instance of Oauth client with client properties " + clientProperties.toString());
            return oauthClient;

        }
    }

    public HTTPServiceResponse<OauthTokenResponse> oauthToken(OauthTokenRequest oauthTokenRequest, HttpRequestConfig httpRequestConfig) {
        return oauthServiceInternal.oauthToken(oauthTokenRequest, httpRequestConfig);
    }

    public HTTPServiceResponse<OauthTokenResponse> oauthToken(OauthTokenRequest oauthTokenRequest) {
        return oauthServiceInternal.oauthToken(oauthTokenRequest, null);
    }

    public HTTPServiceResponse<OAuthUserProfile> v2UserProfile(UserProfileRequest userProfileRequest, HttpRequestConfig httpRequestConfig) {
        // The public v2UserProfile name maps onto the service's userProfile method.
        return oauthServiceInternal.userProfile(userProfileRequest, httpRequestConfig);
    }

    public HTTPServiceResponse<OAuthUserProfile> v2UserProfile(UserProfileRequest userProfileRequest) {
        return oauthServiceInternal.userProfile(userProfileRequest, null);
    }

}

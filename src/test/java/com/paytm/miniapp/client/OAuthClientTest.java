/*
 * Drives OAuthClient against a RecordingServer in the same way as the common client test. It
 * checks the token call's form body and Basic authorization, the profile call's query and headers,
 * and how the flattened profile getters read the reply. It also covers a profile reply that lacks
 * a part and an error reply to a GET. The static client and server are shared, and each test sets
 * its reply with answer first.
 */
package com.paytm.miniapp.client;

import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.models.HttpClientProperties;
import com.paytm.miniapp.models.req.OauthTokenRequest;
import com.paytm.miniapp.models.req.UserProfileRequest;
import com.paytm.miniapp.models.resp.OAuthUserProfile;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.paytm.miniapp.client.RecordingServer.assertCode;
import static com.paytm.miniapp.constants.ErrorCodes.ERROR_RESPONSE_FROM_API;
import static com.paytm.miniapp.constants.ErrorCodes.INVALID_REQUEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OAuthClientTest {

    private static RecordingServer server;
    private static OAuthClient client;

    @BeforeAll
    static void start() throws Exception {
        server = new RecordingServer();
        // Null properties must throw and leave no instance, so the valid call after it still builds one.
        assertCode(INVALID_REQUEST, () -> OAuthClient.getInstance(null, "id", "secret"));
        // "id" and "secret" give the Basic header checked below, and "id" is also the client_id
        // form field.
        client = OAuthClient.getInstance(new HttpClientProperties.Builder().setHostUri(server.uri())
                .setSocketTimeout(5000).setConnectionTimeout(2000).setConnectionRequestTimeout(2000).build(),
                "id", "secret");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void oauthTokenPostsTheFormWithBasicAuthAndReadsTheAccessToken() {
        // The reply carries "expires", which OauthTokenResponse has no field for; the test expects
        // the call to succeed anyway.
        server.answer(200, "{\"access_token\": \"token-1\", \"expires\": 3600}");

        String token = client.oauthToken(new OauthTokenRequest.Builder().setCode("code-1").build())
                .getData().getAccess_token();

        assertEquals("token-1", token);
        assertEquals("POST", server.method);
        assertEquals("/oauth2/v2/token", server.path);
        assertEquals("application/x-www-form-urlencoded", server.headers.getFirst("Content-Type"));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("id:secret".getBytes(StandardCharsets.UTF_8)),
                server.headers.getFirst("Authorization"));
        // containsAll ignores field order and extra fields. client_id is expected although the
        // builder never set it, so the client fills it in.
        assertTrue(URLEncodedUtils.parse(server.body, StandardCharsets.UTF_8).containsAll(Arrays.asList(
                new BasicNameValuePair("client_id", "id"),
                new BasicNameValuePair("grant_type", "authorization_code"),
                new BasicNameValuePair("code", "code-1"))));
    }

    @Test
    void v2UserProfileSendsTheTokenAsHeadersAndReadsTheProfile() {
        server.answer(200, "{\"profileInfo\": {\"displayName\": \"Asha\"}, \"email\": \"asha@example.com\","
                + " \"phoneInfo\": {\"phoneNumber\": \"98765\", \"countryCode\": \"91\"}}");

        OAuthUserProfile profile = client.v2UserProfile(new UserProfileRequest.Builder().setScopeCode("token-1")
                .build()).getData();

        assertEquals("GET", server.method);
        assertEquals("/v2/user", server.path);
        // This is the raw query, so the commas arrive encoded as %2C; all three profile parts are
        // requested.
        assertEquals("fetch_strategy=profile_info%2Cphone_number%2Cemail", server.query);
        // The access token travels in the data header together with verification_type set to
        // oauth_token.
        assertEquals("token-1", server.headers.getFirst("data"));
        assertEquals("oauth_token", server.headers.getFirst("verification_type"));
        assertEquals("Asha", profile.getDisplayName());
        assertEquals("98765", profile.getPhoneNumber());
        assertEquals("91", profile.getCountryCode());
        assertEquals("asha@example.com", profile.getEmail());
    }

    @Test
    void profileWithoutPhoneInfoThrowsOnPhoneNumber() {
        // The reply has no phoneInfo. The profile call itself succeeds, and the failure shows only
        // when the phone getter is called.
        server.answer(200, "{\"profileInfo\": {\"displayName\": \"Asha\"}}");

        OAuthUserProfile profile = client.v2UserProfile(new UserProfileRequest.Builder().setScopeCode("token-1")
                .build()).getData();

        // A missing part gives MiniAppClientException with ERROR_RESPONSE_FROM_API, not null.
        assertCode(ERROR_RESPONSE_FROM_API, profile::getPhoneNumber);
    }

    @Test
    void errorReplyToGetCarriesTheServersMessageAndCode() {
        server.answer(401, "{\"message\": \"unknown access token\"}");

        MiniAppClientException e = assertCode(ERROR_RESPONSE_FROM_API, () -> client.v2UserProfile(
                new UserProfileRequest.Builder().setScopeCode("stale").build()));

        assertEquals("unknown access token", e.getError().getMessage());
        assertEquals(401, e.getError().getHttpResponseCode());
    }
}

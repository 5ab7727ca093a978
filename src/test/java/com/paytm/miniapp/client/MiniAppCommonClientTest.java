/*
 * Drives MiniAppCommonClient against a RecordingServer on a loopback port and checks both sides of
 * each call. Each test sets the server's canned reply with answer, makes one client call, then
 * asserts on what the server recorded (method, path, headers, JSON body) and what the client
 * parsed. The server and client are static and built once in start, so every test shares them and
 * relies on answer to replace the previous reply and clear any delay. The error tests check the
 * code and ErrorResponse that MiniAppClientException carries for 4xx and 5xx replies, and for
 * refused connections and read timeouts.
 */
package com.paytm.miniapp.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.http.HttpService;
import com.paytm.miniapp.models.HttpClientProperties;
import com.paytm.miniapp.models.HttpRequestConfig;
import com.paytm.miniapp.models.req.PartnerNotificationRequest;
import com.paytm.miniapp.models.req.PartnerOpenIdRequest;
import com.paytm.miniapp.models.req.PartnerPrePaymentNotificationRequest;
import com.paytm.miniapp.services.MiniAppCommonService;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.paytm.miniapp.client.RecordingServer.assertCode;
import static com.paytm.miniapp.constants.ErrorCodes.ERROR_RESPONSE_FROM_API;
import static com.paytm.miniapp.constants.ErrorCodes.HTTP_IO_EXCEPTION;
import static com.paytm.miniapp.constants.ErrorCodes.INVALID_REQUEST;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MiniAppCommonClientTest {

    /**
     * Sent as notificationPayload, so the JSON body carries it as a nested object with a message
     * key.
     */
    private static final Map<String, String> PAYLOAD = Collections.singletonMap("message", "confirmed");

    private static RecordingServer server;
    private static MiniAppCommonClient client;

    @BeforeAll
    static void start() throws Exception {
        server = new RecordingServer();
        // Null properties must throw and leave no instance, so the valid call after it still builds one.
        assertCode(INVALID_REQUEST, () -> MiniAppCommonClient.getInstance(null, "id"));
        // The client id "id" given here is what the tests later expect in the client_id header and
        // in the clientId JSON field.
        client = MiniAppCommonClient.getInstance(new HttpClientProperties.Builder().setHostUri(server.uri())
                .setSocketTimeout(5000).setConnectionTimeout(2000).setConnectionRequestTimeout(2000).build(), "id");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Parses the last recorded request body, so it is only meaningful after a call that sent JSON.
     */
    private static JsonNode sentJson() throws Exception {
        return new ObjectMapper().readTree(server.body);
    }

    @Test
    void getPartnerOpenIdSendsClientIdAndSsoTokenHeaders() {
        server.answer(200, "{\"openId\": \"open-1\"}");

        String openId = client.getPartnerOpenId(new PartnerOpenIdRequest("sso-1")).getData().getOpenId();

        assertEquals("open-1", openId);
        assertEquals("GET", server.method);
        assertEquals("/h5/auth/v1/partner/getOpenId", server.path);
        // The client_id header comes from getInstance and sso_token from the PartnerOpenIdRequest
        // constructor.
        assertEquals("id", server.headers.getFirst("client_id"));
        assertEquals("sso-1", server.headers.getFirst("sso_token"));
    }

    @Test
    void sendPartnerNotificationPostsTheRequestAsJson() throws Exception {
        server.answer(200, "{\"status\": \"SUCCESS\"}");

        String status = client.sendPartnerNotification(new PartnerNotificationRequest.Builder().setOpenId("open-1")
                .setOrderId("order-1").setTemplateName("tpl").setMid("mid-1").setNotificationPayload(PAYLOAD).build())
                .getData().getStatus();

        assertEquals("SUCCESS", status);
        assertEquals("/h5/notify/v1/sendPartnerNotification", server.path);
        assertEquals("application/json", server.headers.getFirst("Content-Type"));
        JsonNode sent = sentJson();
        // The builder never set clientId, so this checks that the client adds its own id to the
        // body.
        assertEquals("id", sent.path("clientId").textValue());
        assertEquals("open-1", sent.path("openId").textValue());
        assertEquals("order-1", sent.path("orderId").textValue());
        assertEquals("tpl", sent.path("templateName").textValue());
        assertEquals("mid-1", sent.path("mid").textValue());
        assertEquals("confirmed", sent.path("notificationPayload").path("message").textValue());
    }

    @Test
    void sendPartnerPrePaymentNotificationPostsBookingIdAndTime() throws Exception {
        server.answer(200, "{\"status\": \"SUCCESS\"}");

        String status = client.sendPartnerPrePaymentNotification(new PartnerPrePaymentNotificationRequest.Builder()
                .setOpenId("open-1").setBookingId("booking-1").setBookingTime(1700000000000L).setTemplateName("tpl")
                .setMid("mid-1").setNotificationPayload(PAYLOAD).build()).getData().getStatus();

        assertEquals("SUCCESS", status);
        assertEquals("/h5/notify/v1/sendPartnerPreNotification", server.path);
        JsonNode sent = sentJson();
        assertEquals("id", sent.path("clientId").textValue());
        assertEquals("booking-1", sent.path("bookingId").textValue());
        // bookingTime must arrive as a JSON number, since longValue gives 0 for text.
        assertEquals(1700000000000L, sent.path("bookingTime").longValue());
    }

    @Test
    void errorRepliesToPostCarryTheServersMessage() {
        // The server does no validation; the 400 below is canned, so an almost empty request is
        // enough.
        PartnerNotificationRequest request = new PartnerNotificationRequest.Builder().setOpenId("unknown").build();
        server.answer(400, "{\"message\": \"openId was not handed out\"}");

        MiniAppClientException e = assertCode(ERROR_RESPONSE_FROM_API, () -> client.sendPartnerNotification(request));
        // For a JSON error body, the message field becomes ErrorResponse's message.
        assertEquals("openId was not handed out", e.getError().getMessage());
        assertEquals(400, e.getError().getHttpResponseCode());

        // A body that is not JSON, such as plain "Bad Gateway", is expected to come back whole as
        // the message.
        server.answer(502, "Bad Gateway");
        e = assertCode(ERROR_RESPONSE_FROM_API, () -> client.sendPartnerNotification(request));
        assertEquals("Bad Gateway", e.getError().getMessage());
    }

    @Test
    void transportFailuresGiveCode1001() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Built directly rather than through getInstance so that it points at the closed port
        // instead of the shared server.
        MiniAppCommonService refused = new MiniAppCommonService("http://127.0.0.1:" + closedPort,
                new HttpService(null, "refused"), "id");
        assertCode(HTTP_IO_EXCEPTION, () -> refused.getPartnerOpenId(new PartnerOpenIdRequest("sso-1"), null));

        server.answer(200, "{\"openId\": \"open-1\"}");
        // Set after answer because answer resets the delay to 0. The server waits 1000 ms while
        // the call allows a 200 ms socket timeout, so the read times out.
        server.delayMillis = 1000;
        assertCode(HTTP_IO_EXCEPTION, () -> client.getPartnerOpenId(new PartnerOpenIdRequest("sso-1"),
                new HttpRequestConfig.Builder().setSocketTimeoutInMillis(200).build()));
    }
}

// A stand-in for the mini-app platform's HTTP API, for trying the library on this machine.
// It listens on 127.0.0.1, serves one client and the small table of users below, and computes
// every answer from the request. Start it with the JDK's single-file launcher:
//   java -cp "$(cat target/classpath.txt)" stubs/PlatformApi.java <port> <clientId> <clientSecret>

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformApi {

    record User(String displayName, String phoneNumber, String countryCode, String email, String authCode,
                String ssoToken) {
    }

    static final List<User> USERS = List.of(
            new User("Asha Rao", "9876500001", "91", "asha@example.com", "code-asha", "sso-asha"),
            new User("Ravi Menon", "9876500002", "91", "ravi@example.com", "code-ravi", "sso-ravi"));

    static final ObjectMapper JSON = new ObjectMapper();
    static final Map<String, User> accessTokens = new ConcurrentHashMap<>();
    static final Map<String, User> openIds = new ConcurrentHashMap<>();
    static String clientId;
    static String clientSecret;

    interface Route {
        Object answer(HttpExchange exchange) throws IOException;
    }

    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        clientId = args[1];
        clientSecret = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/oauth2/v2/token", route("POST", PlatformApi::token));
        server.createContext("/v2/user", route("GET", PlatformApi::userProfile));
        server.createContext("/h5/auth/v1/partner/getOpenId", route("GET", PlatformApi::openId));
        server.createContext("/h5/notify/v1/sendPartnerNotification",
                route("POST", exchange -> notification(exchange, "orderId")));
        server.createContext("/h5/notify/v1/sendPartnerPreNotification",
                route("POST", exchange -> notification(exchange, "bookingId")));
        server.start();
        System.out.println("Platform API stand-in listening on " + server.getAddress());
    }

    /** Answers with the route's object as JSON, or with the refusal's status and {"message": ...}. */
    static HttpHandler route(String method, Route route) {
        return exchange -> {
            int status = 200;
            Object body;
            try {
                if (!method.equals(exchange.getRequestMethod())) {
                    throw new Refusal(405, "use " + method);
                }
                body = route.answer(exchange);
            } catch (Refusal refusal) {
                status = refusal.status;
                body = Map.of("message", refusal.getMessage());
            } catch (JsonProcessingException e) {
                status = 400;
                body = Map.of("message", "body is not JSON");
            }
            byte[] bytes = JSON.writeValueAsBytes(body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    static Object token(HttpExchange exchange) throws IOException {
        Map<String, String> form = decodeForm(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.ISO_8859_1));
        if (!clientAuthorized(exchange) || !clientId.equals(form.get("client_id"))) {
            throw new Refusal(401, "unknown client or wrong secret");
        }
        if (!"authorization_code".equals(form.get("grant_type"))) {
            throw new Refusal(400, "grant_type must be authorization_code");
        }
        User user = USERS.stream().filter(u -> u.authCode().equals(form.get("code"))).findFirst()
                .orElseThrow(() -> new Refusal(400, "unknown authorization code"));
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, user);
        return Map.of("access_token", accessToken);
    }

    static Object userProfile(HttpExchange exchange) {
        String accessToken = exchange.getRequestHeaders().getFirst("data");
        User user = accessToken == null ? null : accessTokens.get(accessToken);
        if (!clientAuthorized(exchange) || user == null
                || !"oauth_token".equals(exchange.getRequestHeaders().getFirst("verification_type"))) {
            throw new Refusal(401, "unknown client or access token");
        }
        String query = exchange.getRequestURI().getRawQuery();
        List<String> fetch = Arrays.asList(decodeForm(query == null ? "" : query)
                .getOrDefault("fetch_strategy", "").split(","));
        Map<String, Object> profile = new LinkedHashMap<>();
        if (fetch.contains("profile_info")) {
            profile.put("profileInfo", Map.of("displayName", user.displayName()));
        }
        if (fetch.contains("phone_number")) {
            profile.put("phoneInfo", Map.of("phoneNumber", user.phoneNumber(), "countryCode", user.countryCode()));
        }
        if (fetch.contains("email")) {
            profile.put("email", user.email());
        }
        return profile;
    }

    static Object openId(HttpExchange exchange) {
        String ssoToken = exchange.getRequestHeaders().getFirst("sso_token");
        User user = USERS.stream().filter(u -> u.ssoToken().equals(ssoToken)).findFirst().orElse(null);
        if (!clientId.equals(exchange.getRequestHeaders().getFirst("client_id")) || user == null) {
            throw new Refusal(401, "unknown client or SSO token");
        }
        String openId = UUID.nameUUIDFromBytes((clientId + ":" + user.email()).getBytes(StandardCharsets.UTF_8))
                .toString();
        openIds.put(openId, user);
        return Map.of("openId", openId);
    }

    static Object notification(HttpExchange exchange, String idField) throws IOException {
        JsonNode body = JSON.readTree(exchange.getRequestBody());
        List<String> wrong = new ArrayList<>();
        if (!clientId.equals(text(body, "clientId"))) {
            wrong.add("clientId is not this client's id");
        }
        if (!openIds.containsKey(text(body, "openId"))) {
            wrong.add("openId was not handed out");
        }
        for (String field : List.of(idField, "templateName", "mid")) {
            if (text(body, field).isEmpty()) {
                wrong.add(field + " is missing");
            }
        }
        if (idField.equals("bookingId") && body.path("bookingTime").asLong() <= 0) {
            wrong.add("bookingTime must be above 0");
        }
        if (!wrong.isEmpty()) {
            throw new Refusal(400, String.join("; ", wrong));
        }
        System.out.println("Accepted " + exchange.getRequestURI().getPath() + ": openId=" + text(body, "openId")
                + ", " + idField + "=" + text(body, idField) + ", templateName=" + text(body, "templateName")
                + ", payload=" + body.path("notificationPayload"));
        return Map.of("status", "SUCCESS");
    }

    static boolean clientAuthorized(HttpExchange exchange) {
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        return expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    static String text(JsonNode body, String field) {
        String value = body.path(field).textValue();
        return value == null ? "" : value;
    }

    static Map<String, String> decodeForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}

/*
 * A loopback HTTP server that tests point clients at, so they can check what was sent and control
 * what comes back. Its handler runs on a cached thread pool and overwrites the recorded fields on
 * every request, which is why they are volatile: the test thread reads values a server thread
 * wrote. answer sets the status and body of every later reply and clears the delay, so it has to
 * be called before the first request.
 */
package com.paytm.miniapp.client;

import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A local server on 127.0.0.1 that records the last request it received and answers with the
 * status and body it was given.
 */
class RecordingServer {
    private final HttpServer server;
    volatile String method;
    volatile String path;
    volatile String query;
    volatile Headers headers;
    volatile String body;
    private volatile int status;
    private volatile String reply;
    volatile long delayMillis;

    RecordingServer() throws IOException {
        // Port 0 lets the system pick a free port, and uri reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            // The whole body is read before replying, so later assertions see the complete
            // request.
            body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            try {
                // A nonzero delayMillis holds the reply back to trigger client read timeouts. An
                // interrupt restores the interrupt flag and replies at once.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 reply; an empty reply gives 0, which
            // HttpServer treats as a chunked body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String uri() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void answer(int status, String reply) {
        this.status = status;
        this.reply = reply;
        this.delayMillis = 0;
    }

    void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Returns the exception so callers can check its ErrorResponse as well as the code.
     */
    static MiniAppClientException assertCode(int code, Executable call) {
        MiniAppClientException e = assertThrows(MiniAppClientException.class, call);
        assertEquals(code, e.getErrorCode());
        return e;
    }
}

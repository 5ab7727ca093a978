/*
 * Keeps one pooled Apache CloseableHttpClient per service id in a static map, so a service
 * registers its connection settings once and then fetches the shared client by id.
 * registerHttpClient builds the pool, timeouts and keep-alive policy, stores the client and starts
 * a daemon thread that prunes that pool every ten seconds. getHttpClient only looks up and returns
 * null for an id never registered. A null service id maps to the same default key in both methods,
 * and a JVM shutdown hook closes all stored clients.
 */
package com.paytm.miniapp.http;

import com.paytm.miniapp.models.HttpConnectionProperties;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.pool.PoolStats;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HttpClientFactory {

    private static final Logger LOG = LoggerFactory.getLogger(
            HttpClientFactory.class);

    private static final String DEFAULT_SERVICE_ID = "default-service-id";

    /**
     * A concurrent map lets lookups run without a lock. Registration still locks the map so that
     * its check and put happen as one step.
     */
    private static final Map<String, CloseableHttpClient> httpClientRepository =
            new ConcurrentHashMap<>();

    /**
     * Used when registration gets null properties: 1000 ms socket, connect and pool-request
     * timeouts, with at most 5 connections per route and 10 in total.
     */
    private static final HttpConnectionProperties DEFAULT_CONNECTION_PROPERTIES =
            new HttpConnectionProperties(
                    1000,
                    1000,
                    1000,
                    5,
                    10
            );

    static {
        // Closes every registered client when the JVM exits. An IOException from one client is
        // logged and the loop continues with the rest.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                super.run();
                for (CloseableHttpClient client : httpClientRepository.values()) {
                    try {
                        client.close();
                    }
                    catch (IOException io) {
                        LOG.warn("Exception while closing httpClient: {}",
                                io.getMessage());
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Exception while closing httpClient ", io);
                        }

                    }
                }
            }
        });
    }

    private HttpClientFactory() {

    }

    /**
     * Lookup with no side effects. A missing entry is logged at error level and returned as null,
     * so callers must register the id first.
     */
    static CloseableHttpClient getHttpClient(String serviceId) {
        serviceId = serviceId != null ? serviceId: DEFAULT_SERVICE_ID;
        LOG.info("fetching httpClient for service : {}", serviceId);
        CloseableHttpClient closeableHttpClient = httpClientRepository.get
                (serviceId);
        if (closeableHttpClient == null) {
            LOG.error("No httpClient found for service: {}, register httpClient before fetching",
                    serviceId);
        }
        return closeableHttpClient;
    }

    /**
     * Registers the service-id with the HttpClients Factory, if provided
     * httpConnectionProperties are null, then default properties will be assigned
     * for a service
     * @param httpConnectionProperties
     * @param serviceId
     */
    static void registerHttpClient(HttpConnectionProperties
                                             httpConnectionProperties, String serviceId) {
        // Uses the same defaulting as getHttpClient, so a null id registered here is found by a
        // null lookup there.
        serviceId = serviceId != null ? serviceId: DEFAULT_SERVICE_ID;
        if(httpConnectionProperties == null) {
           httpConnectionProperties = DEFAULT_CONNECTION_PROPERTIES;
            LOG.info("Register httpClient for service: {}, with default " +
                            " httpConnectionProperties: {}", serviceId,
                    httpConnectionProperties);
        }

        LOG.info("Register httpClient request for service : {}",serviceId);

        // Locking the map makes containsKey and put one step, so two threads registering the same
        // id never build two pools.
        synchronized (httpClientRepository) {

            // A repeat registration keeps the first client and ignores the new properties.
            if (httpClientRepository.containsKey(serviceId)) {
                LOG.warn("httpClient already added for serviceId:{}", serviceId);
                return;
            }

            PoolingHttpClientConnectionManager httpClientConnManager =
                    new PoolingHttpClientConnectionManager();

            //Setting defaults
            httpClientConnManager.setDefaultConnectionConfig(ConnectionConfig
                    .DEFAULT);
            httpClientConnManager.setDefaultMaxPerRoute(httpConnectionProperties
                    .getMaxConnectionPerRoute());
            httpClientConnManager.setMaxTotal(httpConnectionProperties
                    .getMaxTotalConnections());
            httpClientConnManager.setDefaultSocketConfig(SocketConfig.custom()
                    .setTcpNoDelay(true).build());
            SocketConfig defaultSocketConfig = SocketConfig.custom()
                    .setSoTimeout(httpConnectionProperties.getSocketTimeout()).build();
            httpClientConnManager.setDefaultSocketConfig(defaultSocketConfig);
            // Follows the server's Keep-Alive timeout header. Without one, the default strategy
            // keeps connections indefinitely, and only the monitor's 120-second idle sweep closes
            // them.
            ConnectionKeepAliveStrategy keepAliveStrategy =
                    DefaultConnectionKeepAliveStrategy.INSTANCE;

            // The connection request timeout bounds the wait for a pooled connection, the connect
            // timeout bounds the TCP connect, and the socket timeout bounds the wait for data.
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectionRequestTimeout(httpConnectionProperties
                            .getConnectionRequestTimeout())
                    .setConnectTimeout(httpConnectionProperties.getConnectionTimeout
                            ())
                    .setSocketTimeout(httpConnectionProperties.getSocketTimeout())
                    .build();

            CloseableHttpClient httpClient = HttpClients.custom()
                    .setConnectionManager(httpClientConnManager)
                    .setKeepAliveStrategy(keepAliveStrategy)
                    .setDefaultRequestConfig(requestConfig).build();

            httpClientRepository.put(serviceId, httpClient);

            // Each registration starts a monitor for its own pool. Daemon status keeps the monitor
            // from holding the JVM open at exit.
            ConnectionPoolMonitorThread monitor =
                    new ConnectionPoolMonitorThread(serviceId,
                            httpClientConnManager);
            monitor.setDaemon(true);
            monitor.start();
        }
    }

    /**
     * Invoked periodically to check connection pool for idle and expired
     * connections
     */
    public static class ConnectionPoolMonitorThread extends Thread {

        private final PoolingHttpClientConnectionManager mgr;
        private String serviceId;
        /**
         * Set by shutdown(); volatile so the loop sees it without holding the monitor.
         */
        private volatile boolean shutdown;

        public ConnectionPoolMonitorThread(String serviceId,
                                           PoolingHttpClientConnectionManager mgr
        ) {
            this.mgr = mgr;
            this.serviceId = serviceId;
        }

        @Override
        public void run() {
            try {
                // Each pass waits up to 10 s and then closes expired connections and those idle
                // over 120 s. When shutdown() wakes the wait early, one more pruning pass runs
                // before the flag is checked again.
                while (!shutdown) {
                    synchronized (this) {
                        // wait requires this object's monitor, which is why the body is
                        // synchronized; shutdown's notifyAll uses the same monitor to wake it.
                        wait(10000);
                        // Close expired connections
                        mgr.closeExpiredConnections();
                        // Close connections
                        // that have been idle longer than 120 sec
                        mgr.closeIdleConnections(120, TimeUnit.SECONDS);

                        // Stats are read on every pass but logged only at debug level.
                        PoolStats stats = mgr.getTotalStats();
                        if(LOG.isDebugEnabled()) {
                            LOG.debug("connection pool stats for service {}",
                                    serviceId);
                            LOG.debug("available = {}", stats.getAvailable());
                            LOG.debug("leased = {}", stats.getLeased());
                            LOG.debug("pending = {}", stats.getPending());
                        }
                    }
                }
            }
            catch (InterruptedException i) {
                // Interruption ends the loop permanently, and the thread exits without further
                // pruning.
                LOG.warn("Thread InterruptedException while closing idle or " +
                        "expired connection: {}", i.getMessage());
            }
        }

        public void shutdown() {
            // The flag is set before notifying, so a woken thread finishes its current pass and
            // then leaves the loop.
            shutdown = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }
}

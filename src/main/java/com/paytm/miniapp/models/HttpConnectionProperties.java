/*
 * Immutable set of timeouts and connection pool limits, of which only the two pool limits are
 * checked at construction. Unlike HttpClientProperties it carries no host and applies no defaults,
 * so callers must supply both limits explicitly.
 */
package com.paytm.miniapp.models;

import org.apache.http.util.Args;

public class HttpConnectionProperties {
    private Integer socketTimeout;
    private Integer connectionTimeout;
    private Integer connectionRequestTimeout;
    private Integer maxConnectionPerRoute;
    private Integer maxTotalConnections;

    public HttpConnectionProperties(Integer socketTimeout, Integer connectionTimeout,
                                    Integer connectionRequestTimeout, Integer maxConnectionPerRoute,
                                    Integer maxTotalConnections) {
        // Args.positive takes an int, so a null limit fails with NullPointerException on unboxing
        // and 0 or a negative value fails with IllegalArgumentException, before any field is set;
        // e.g. (…, 0, 10) throws for maxConnectionPerRoute.
        Args.positive(maxConnectionPerRoute, "maxConnectionPerRoute");
        Args.positive(maxTotalConnections,"maxTotalConnections");
        // Timeouts are stored unchecked and may be null.
        this.socketTimeout = socketTimeout;
        this.connectionTimeout = connectionTimeout;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.maxConnectionPerRoute = maxConnectionPerRoute;
        this.maxTotalConnections = maxTotalConnections;
    }

    public Integer getSocketTimeout() {
        return socketTimeout;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public Integer getConnectionRequestTimeout() {
        return connectionRequestTimeout;
    }

    public Integer getMaxConnectionPerRoute() {
        return maxConnectionPerRoute;
    }

    public Integer getMaxTotalConnections() {
        return maxTotalConnections;
    }

    /**
     * Output starts with the label HttpClientConnectionProperties, so log searches should use that
     * text.
     */
    @Override
    public String toString() {
        return "HttpClientConnectionProperties{" +
                "socketTimeout=" + socketTimeout +
                ", connectionTimeout=" + connectionTimeout +
                ", connectionRequestTimeout=" + connectionRequestTimeout +
                ", maxConnectionPerRoute=" + maxConnectionPerRoute +
                ", maxTotalConnections=" + maxTotalConnections +
                '}';
    }
}

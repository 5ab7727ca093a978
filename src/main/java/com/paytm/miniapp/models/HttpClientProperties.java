/*
 * Holds the settings for an HTTP client: three timeouts, a host URI and two connection pool
 * limits. Instances are created only through the nested Builder, whose build() validates the
 * collected values and then calls the private constructor, which fills defaults for any missing
 * pool limit. After construction the object has only getters, so its values cannot change.
 */
package com.paytm.miniapp.models;

import com.paytm.miniapp.exceptions.MiniAppClientException;

import static com.paytm.miniapp.constants.ErrorCodes.INVALID_REQUEST;

public class HttpClientProperties {
    private Integer socketTimeout;
    private Integer connectionTimeout;
    private Integer connectionRequestTimeout;
    private String hostUri;
    private Integer maxConnectionPerRoute;
    private Integer maxTotalConnections;

    /**
     * Private, so Builder.build() is the only way in; the constructor itself checks nothing and
     * relies on validation having run first.
     */
    private HttpClientProperties(Integer socketTimeout, Integer connectionTimeout,
                                 Integer connectionRequestTimeout, String hostUri,
                                 Integer maxConnectionPerRoute, Integer maxTotalConnections) {
        this.socketTimeout = socketTimeout;
        this.connectionTimeout = connectionTimeout;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.hostUri = hostUri;
        // A null per-route limit becomes 5 and a null total limit (next line) becomes 10; e.g.
        // building with neither set yields 5 and 10. Values that reach here are already null or
        // positive, since validation rejects zero and negatives.
        this.maxConnectionPerRoute = maxConnectionPerRoute != null? maxConnectionPerRoute: 5;
        this.maxTotalConnections = maxTotalConnections!=null?maxTotalConnections:10;
    }

    /**
     * Each setter stores one value and returns the builder for chaining; build() can be called
     * again after more setter calls to create another instance.
     */
    public static class Builder {
        private Integer socketTimeout;
        private Integer connectionTimeout;
        private Integer connectionRequestTimeout;
        private String hostUri;
        private Integer maxConnectionPerRoute;
        private Integer maxTotalConnections;

        public Builder() {
        }

        public Builder setSocketTimeout(Integer socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public Builder setConnectionTimeout(Integer connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setConnectionRequestTimeout(Integer connectionRequestTimeout) {
            this.connectionRequestTimeout = connectionRequestTimeout;
            return this;
        }

        public Builder setHostUri(String hostUri) {
            this.hostUri = hostUri;
            return this;
        }

        public Builder setMaxConnectionPerRoute(Integer maxConnectionPerRoute) {
            this.maxConnectionPerRoute = maxConnectionPerRoute;
            return this;
        }

        public Builder setMaxTotalConnections(Integer maxTotalConnections) {
            this.maxTotalConnections = maxTotalConnections;
            return this;
        }

        /**
         * Throws MiniAppClientException with INVALID_REQUEST instead of returning an instance when
         * any check fails.
         */
        public HttpClientProperties build() {
            validateClientProperties();
            return new HttpClientProperties(socketTimeout, connectionTimeout, connectionRequestTimeout, hostUri,maxConnectionPerRoute, maxTotalConnections);
        }

        private void validateClientProperties() {
            // All three timeouts and the host are mandatory and fail when null, but no range check
            // is made, so a 0 or negative timeout passes.
            if(socketTimeout==null ||connectionTimeout==null || connectionRequestTimeout==null ||hostUri==null) {
                throw new MiniAppClientException(INVALID_REQUEST, "Cannot build http client properties with incomplete data");
            }
            // Pool limits are optional: null skips the check and later takes the default, while 0
            // or less fails, e.g. setMaxConnectionPerRoute(0) throws.
            if(maxConnectionPerRoute!=null && maxConnectionPerRoute<=0) {
                throw new MiniAppClientException(INVALID_REQUEST, "Cannot build http client properties with invalid maxConnectionPerRoute");
            }
            if(maxTotalConnections!=null && maxTotalConnections<=0) {
                throw new MiniAppClientException(INVALID_REQUEST, "Cannot build http client properties with invalid maxTotalConnections");
            }
        }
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

    public String getHostUri() {
        return hostUri;
    }

    public Integer getMaxConnectionPerRoute() {
        return maxConnectionPerRoute;
    }

    public Integer getMaxTotalConnections() {
        return maxTotalConnections;
    }

    /**
     * Includes every field, with the host in quotes, for logging.
     */
    @Override
    public String toString() {
        return "HttpClientProperties{" +
                "socketTimeout=" + socketTimeout +
                ", connectionTimeout=" + connectionTimeout +
                ", connectionRequestTimeout=" + connectionRequestTimeout +
                ", hostUri='" + hostUri + '\'' +
                ", maxConnectionPerRoute=" + maxConnectionPerRoute +
                ", maxTotalConnections=" + maxTotalConnections +
                '}';
    }
}

/*
 * Immutable holder of three per-request timeout values, built through a nested Builder. Neither
 * the builder nor the constructor validates anything, so any field may be null, zero or negative,
 * and whatever reads these getters must handle an unset value.
 */
package com.paytm.miniapp.models;

public class HttpRequestConfig {
    private Integer socketTimeoutInMillis;
    private Integer connectionTimeoutInMillis;
    private Integer connectionRequestTimeoutInMillis;

    /**
     * Private, so Builder.build() is the only way in; values are stored exactly as given with no
     * unit conversion.
     */
    private HttpRequestConfig(Integer socketTimeoutInMillis, Integer connectionTimeoutInMillis, Integer connectionRequestTimeoutInMillis) {
        this.socketTimeoutInMillis = socketTimeoutInMillis;
        this.connectionTimeoutInMillis = connectionTimeoutInMillis;
        this.connectionRequestTimeoutInMillis = connectionRequestTimeoutInMillis;
    }

    /**
     * Fields start null; each setter replaces one value and returns the builder for chaining, and
     * build() may be called repeatedly to get separate instances from the current values.
     */
    public static class Builder {
        private Integer socketTimeoutInMillis;
        private Integer connectionTimeoutInMillis;
        private Integer connectionRequestTimeoutInMillis;

        public Builder() {

        }

        public Builder setSocketTimeoutInMillis(Integer socketTimeoutInMillis) {
            this.socketTimeoutInMillis = socketTimeoutInMillis;
            return this;
        }

        public Builder setConnectionTimeoutInMillis(Integer connectionTimeoutInMillis) {
            this.connectionTimeoutInMillis = connectionTimeoutInMillis;
            return this;
        }

        public Builder setConnectionRequestTimeoutInMillis(Integer connectionRequestTimeoutInMillis) {
            this.connectionRequestTimeoutInMillis = connectionRequestTimeoutInMillis;
            return this;
        }

        public HttpRequestConfig build() {
            return new HttpRequestConfig(socketTimeoutInMillis, connectionTimeoutInMillis, connectionRequestTimeoutInMillis);
        }
    }

    public Integer getSocketTimeoutInMillis() {
        return socketTimeoutInMillis;
    }

    public Integer getConnectionTimeoutInMillis() {
        return connectionTimeoutInMillis;
    }

    public Integer getConnectionRequestTimeoutInMillis() {
        return connectionRequestTimeoutInMillis;
    }
}

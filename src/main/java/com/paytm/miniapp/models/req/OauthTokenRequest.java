package com.paytm.miniapp.models.req;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

/**
 * The form body of the token call; each property name is a form field name. Built through
 * Builder; client_id is set only with setClient_id.
 */
public class OauthTokenRequest {

    /**
     * Has no setter, so every request asks for the authorization_code grant.
     */
    private String grant_type = "authorization_code";

    private String code;

    private String client_id;

    /**
     * Private, so instances come only from Builder.
     */
    private OauthTokenRequest(String code) {
        this.code = code;
    }

    @JsonIgnoreType
    public static class Builder {
        /**
         * The authorization code the caller holds.
         */
        private String code;

        public Builder() {

        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public OauthTokenRequest build() {
            return new OauthTokenRequest(code);
        }
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getCode() {
        return code;
    }

    public String getClient_id() {
        return client_id;
    }

    /**
     * Builder leaves client_id null; OAuthClientTest still expects the sent form to carry the
     * client's id.
     */
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}

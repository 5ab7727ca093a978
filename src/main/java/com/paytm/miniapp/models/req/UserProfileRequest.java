/*
 * Parameters for a user profile fetch: which profile parts to fetch, a scope code and a
 * verification type, built through a Builder that supplies defaults for two of them.
 */
package com.paytm.miniapp.models.req;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

public class UserProfileRequest {

    private String fetchStrategy;

    private String scopeCode;

    private String verificationType;

    private UserProfileRequest(String fetchStrategy, String scopeCode, String verificationType) {
        this.fetchStrategy = fetchStrategy;
        this.scopeCode = scopeCode;
        this.verificationType = verificationType;
    }

    @JsonIgnoreType
    public static class Builder {
        /**
         * Default asks for profile info, phone number and email as one comma-separated string; a
         * setter call replaces the whole string, so passing null clears the default rather than
         * restoring it.
         */
        private String fetchStrategy = "profile_info,phone_number,email";
        /**
         * No default: null unless setScopeCode is called.
         */
        private String scopeCode;
        private String verificationType = "oauth_token";

        public Builder() {

        }

        public Builder setFetchStrategy(String fetchStrategy) {
            this.fetchStrategy = fetchStrategy;
            return this;
        }

        public Builder setScopeCode(String scopeCode) {
            this.scopeCode = scopeCode;
            return this;
        }

        public Builder setVerificationType(String verificationType) {
            this.verificationType = verificationType;
            return this;
        }

        public UserProfileRequest build() {
            return new UserProfileRequest(fetchStrategy, scopeCode, verificationType);
        }
    }

    public String getFetchStrategy() {
        return fetchStrategy;
    }

    public String getScopeCode() {
        return scopeCode;
    }

    public String getVerificationType() {
        return verificationType;
    }
}

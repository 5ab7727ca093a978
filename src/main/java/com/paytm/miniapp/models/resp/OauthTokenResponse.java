package com.paytm.miniapp.models.resp;

/**
 * The token call's answer; access_token is passed on as UserProfileRequest's scopeCode.
 */
public class OauthTokenResponse {

    /**
     * The token reply's expires field has no slot here; such replies still parse.
     */
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}

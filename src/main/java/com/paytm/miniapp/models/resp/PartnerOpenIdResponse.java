/*
 * Holds the openId that the getOpenId call returns for an SSO token.
 */
package com.paytm.miniapp.models.resp;

public class PartnerOpenIdResponse {

    private String openId;

    public String getOpenId() {
        return openId;
    }
}

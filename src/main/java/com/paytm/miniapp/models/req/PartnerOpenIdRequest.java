/*
 * Mutable holder of one SSO token; the no-argument constructor leaves it null until setSsoToken is
 * called.
 */
package com.paytm.miniapp.models.req;

public class PartnerOpenIdRequest {
    private String ssoToken;

    public PartnerOpenIdRequest(String ssoToken){
        this.ssoToken= ssoToken;
    }

    public PartnerOpenIdRequest(){}

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }
}

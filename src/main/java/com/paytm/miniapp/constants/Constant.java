/*
 * Holds API paths for the OAuth token, user, partner open-id and notification endpoints, plus the
 * JSON and form-URL-encoded media types.
 */
package com.paytm.miniapp.constants;

public class Constant {

    public static final String OAUTH_TOKEN_API = "/oauth2/v2/token";

    public static final String V2_USER = "/v2/user";

    public static final String PARTNER_OPENID = "/h5/auth/v1/partner/getOpenId";

    /**
     * Shares the /h5/notify/v1 prefix with the pre-payment notification path below.
     */
    public static final String PARTNER_NOTIFICATION = "/h5/notify/v1/sendPartnerNotification";

    public static final String PROTOCOL_JSON = "application/json";

    public static final String FORM_URL_ENCODED = "application/x-www-form-urlencoded";

    public static final String SEND_PARTNER_PRE_PAYMENT_NOTIFICATION = "/h5/notify/v1/sendPartnerPreNotification";
}

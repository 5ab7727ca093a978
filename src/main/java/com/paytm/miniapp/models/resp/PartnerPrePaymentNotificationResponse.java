/*
 * Holds the status string that the pre-payment notification call returns.
 */
package com.paytm.miniapp.models.resp;

public class PartnerPrePaymentNotificationResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}

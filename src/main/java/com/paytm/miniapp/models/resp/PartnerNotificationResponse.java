/*
 * Holds the status string that the partner notification call returns.
 */
package com.paytm.miniapp.models.resp;

public class PartnerNotificationResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}

/*
 * Post-transaction notification payload addressed by open id, order id, template name and mid,
 * carrying free-form key/value fields. The Builder fills every field except clientId, which stays
 * null until setClientId is called after build(); apart from that setter the object has only
 * getters. No value is validated, so any field may be null.
 */
package com.paytm.miniapp.models.req;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

import java.util.Map;

public class PartnerNotificationRequest {
    private String clientId;
    private String openId;
    private String orderId;
    private String templateName;
    private String mid;
    private Map<String, String> notificationPayload;

    /**
     * Private, reached only through Builder.build(); it has no clientId parameter.
     */
    private PartnerNotificationRequest(String openId, String orderId, String templateName, String mid,
                                       Map<String, String> notificationPayload) {
        this.openId = openId;
        this.orderId = orderId;
        this.templateName = templateName;
        this.mid = mid;
        // The map reference is kept as is, so later changes to the caller's map show up in
        // getNotificationPayload().
        this.notificationPayload = notificationPayload;
    }

    @JsonIgnoreType
    public static class Builder {
        private String openId;
        private String orderId;
        private String templateName;
        private String mid;
        private Map<String, String> notificationPayload;
        public Builder() {

        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setTemplateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        public Builder setMid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder setNotificationPayload(Map<String, String> notificationPayload) {
            this.notificationPayload = notificationPayload;
            return this;
        }

        /**
         * Copies the builder's current values; calling it twice gives two instances sharing the
         * same payload map.
         */
        public PartnerNotificationRequest build() {
            return new PartnerNotificationRequest(this.openId,this.orderId,this.templateName,this.mid,this.notificationPayload);
        }
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getMid() {
        return mid;
    }

    public Map<String, String> getNotificationPayload() {
        return notificationPayload;
    }
}

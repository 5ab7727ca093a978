/*
 * Pre-payment notification payload keyed by open id, booking id and booking time, with a template
 * name, mid and free-form key/value fields. As with the order notification request, the Builder
 * fills everything except clientId, which is set afterwards through setClientId, and nothing is
 * validated. bookingTime passes through a primitive long in the builder, which shapes its null and
 * default behaviour.
 */
package com.paytm.miniapp.models.req;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

import java.util.Map;

public class PartnerPrePaymentNotificationRequest {
    private String clientId;
    private String openId;
    private String bookingId;
    /**
     * Never null when built, because the builder always boxes a primitive value into it.
     */
    private Long bookingTime;
    private String templateName;
    private String mid;
    private Map<String, String> notificationPayload;

    private PartnerPrePaymentNotificationRequest(String openId, String bookingId, Long bookingTime, String templateName,
                                                 String mid, Map<String, String> notificationPayload) {
        this.openId = openId;
        this.bookingId = bookingId;
        this.bookingTime = bookingTime;
        this.templateName = templateName;
        this.mid = mid;
        this.notificationPayload = notificationPayload;
    }

    @JsonIgnoreType
    public static class Builder {
        private String openId;
        private String bookingId;
        /**
         * Primitive, so it starts at 0; building without setBookingTime gives getBookingTime() ==
         * 0 rather than null.
         */
        private long bookingTime;
        private String templateName;
        private String mid;
        private Map<String, String> notificationPayload;
        public Builder() {

        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setBookingId(String bookingId) {
            this.bookingId = bookingId;
            return this;
        }

        /**
         * Unboxes its Long argument, so setBookingTime(null) throws NullPointerException.
         */
        public Builder setBookingTime(Long bookingTime) {
            this.bookingTime = bookingTime;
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

        public PartnerPrePaymentNotificationRequest build() {
            // this.bookingTime is autoboxed to Long here, and the payload map is passed by
            // reference.
            return new PartnerPrePaymentNotificationRequest(this.openId,this.bookingId, this.bookingTime, this.templateName,this.mid,this.notificationPayload);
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

    public String getBookingId() {
        return bookingId;
    }

    /**
     * Returns long by unboxing the field, which builder-made instances always fill.
     */
    public long getBookingTime() {
        return bookingTime;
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

/*
 * Holds the phone number and country code read from a profile reply's phoneInfo object.
 */
package com.paytm.miniapp.models.resp;

public class PhoneInfo {

    private String phoneNumber;

    private String countryCode;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

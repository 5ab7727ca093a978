/*
 * Holds the display name read from a profile reply's profileInfo object.
 */
package com.paytm.miniapp.models.resp;

public class ProfileInfo {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
}

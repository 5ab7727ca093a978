package com.paytm.miniapp.models.resp;

/**
 * The user's profile as the server sends it; a part left out of fetch_strategy stays null.
 */
public class UserProfileResponse {

    private ProfileInfo profileInfo;

    /**
     * Null when phone_number is not fetched; OAuthUserProfile.getPhoneNumber then throws instead.
     */
    private PhoneInfo phoneInfo;

    private String email;

    public ProfileInfo getProfileInfo() {
        return profileInfo;
    }

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public String getEmail() {
        return email;
    }
}

/*
 * Wraps a parsed user-profile response and exposes flat accessors for display name, phone number,
 * country code and email. The constructor refuses a null response. The name and phone getters
 * throw MiniAppClientException with ERROR_RESPONSE_FROM_API when the nested profile or phone
 * section is missing, so callers get either a value or that client error.
 */
package com.paytm.miniapp.models.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.models.ErrorResponse;

import java.util.Objects;

import static com.paytm.miniapp.constants.ErrorCodes.ERROR_RESPONSE_FROM_API;

/**
 * Unknown JSON properties are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthUserProfile extends ErrorResponse {

    private UserProfileResponse userProfileResponse;

    public OAuthUserProfile(UserProfileResponse userProfileResponse){
        if (Objects.isNull(userProfileResponse)){
            throw new MiniAppClientException(ERROR_RESPONSE_FROM_API, "Error response in user profile");
        }
        this.userProfileResponse = userProfileResponse;
    }

    public String getDisplayName(){
        if (Objects.isNull(userProfileResponse.getProfileInfo())){
            throw new MiniAppClientException(ERROR_RESPONSE_FROM_API, "Error response in user profile");
        }

        return userProfileResponse.getProfileInfo().getDisplayName();
    }

    public String getPhoneNumber(){
        if (Objects.isNull(userProfileResponse.getPhoneInfo())){
            throw new MiniAppClientException(ERROR_RESPONSE_FROM_API, "Error response in user profile");
        }

        return userProfileResponse.getPhoneInfo().getPhoneNumber();
    }

    /**
     * Reads the same phone section as getPhoneNumber, so both getters fail together when that
     * section is absent.
     */
    public String getCountryCode(){
        if (Objects.isNull(userProfileResponse.getPhoneInfo())){
            throw new MiniAppClientException(ERROR_RESPONSE_FROM_API, "Error response in user profile");
        }

        return userProfileResponse.getPhoneInfo().getCountryCode();
    }

    public String getEmail(){
        return userProfileResponse.getEmail();
    }
}

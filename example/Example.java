// Makes every client call in turn against a host, such as the stand-in in stubs/:
//   java -cp "target/classes:$(cat target/classpath.txt)" example/Example.java \
//       <hostUri> <clientId> <clientSecret> <authorizationCode> <ssoToken>

import com.paytm.miniapp.client.MiniAppCommonClient;
import com.paytm.miniapp.client.OAuthClient;
import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.models.HttpClientProperties;
import com.paytm.miniapp.models.HttpRequestConfig;
import com.paytm.miniapp.models.req.OauthTokenRequest;
import com.paytm.miniapp.models.req.PartnerNotificationRequest;
import com.paytm.miniapp.models.req.PartnerOpenIdRequest;
import com.paytm.miniapp.models.req.PartnerPrePaymentNotificationRequest;
import com.paytm.miniapp.models.req.UserProfileRequest;
import com.paytm.miniapp.models.resp.OAuthUserProfile;

import java.util.Collections;
import java.util.Map;

public class Example {

    public static void main(String[] args) {
        // Positional arguments are the host URI, client id, client secret, authorization code and
        // SSO token. Fewer than five arguments throws ArrayIndexOutOfBoundsException before any
        // call is made.
        HttpClientProperties properties = new HttpClientProperties.Builder().setHostUri(args[0])
                .setSocketTimeout(5000).setConnectionTimeout(2000).setConnectionRequestTimeout(2000).build();
        try {
            // The same properties and client id are passed again to the common client, so both
            // clients talk to one host.
            OAuthClient oauthClient = OAuthClient.getInstance(properties, args[1], args[2]);
            // This socket timeout of 3000 ms applies only to the token call; the profile call
            // passes no request config.
            HttpRequestConfig requestConfig = new HttpRequestConfig.Builder().setSocketTimeoutInMillis(3000).build();
            // The access token from this call becomes the scope code of the profile call.
            String accessToken = oauthClient.oauthToken(new OauthTokenRequest.Builder().setCode(args[3]).build(),
                    requestConfig).getData().getAccess_token();
            System.out.println("Access token: " + accessToken);

            // A reply without phoneInfo makes getPhoneNumber throw MiniAppClientException, which
            // ends in the catch below.
            OAuthUserProfile profile = oauthClient.v2UserProfile(new UserProfileRequest.Builder()
                    .setScopeCode(accessToken).build()).getData();
            System.out.println("Profile: " + profile.getDisplayName() + ", +" + profile.getCountryCode() + " "
                    + profile.getPhoneNumber() + ", " + profile.getEmail());

            MiniAppCommonClient commonClient = MiniAppCommonClient.getInstance(properties, args[1]);
            // The SSO token is exchanged for an openId, and both notifications address the user by
            // that openId.
            String openId = commonClient.getPartnerOpenId(new PartnerOpenIdRequest(args[4])).getData().getOpenId();
            System.out.println("Open id: " + openId);

            Map<String, String> payload = Collections.singletonMap("message", "Your order is confirmed");
            // No client id is set on the builder; the tests show the client fills clientId into
            // the JSON body itself.
            String status = commonClient.sendPartnerNotification(new PartnerNotificationRequest.Builder()
                    .setOpenId(openId).setOrderId("ORDER-1001").setTemplateName("order_confirmed").setMid("MID-1")
                    .setNotificationPayload(payload).build()).getData().getStatus();
            System.out.println("Partner notification: " + status);

            // The booking time is the current epoch time in milliseconds.
            status = commonClient.sendPartnerPrePaymentNotification(new PartnerPrePaymentNotificationRequest.Builder()
                    .setOpenId(openId).setBookingId("BOOKING-2001").setBookingTime(System.currentTimeMillis())
                    .setTemplateName("booking_reminder").setMid("MID-1").setNotificationPayload(payload).build())
                    .getData().getStatus();
            System.out.println("Pre-payment notification: " + status);
        } catch (MiniAppClientException e) {
            System.out.println("Failed with code " + e.getErrorCode() + ": " + e.getMessage());
            // getError can be null, so the HTTP status and message are printed only when they are
            // present.
            if (e.getError() != null) {
                System.out.println("HTTP " + e.getError().getHttpResponseCode() + ": " + e.getError().getMessage());
            }
            // Exit status 1 tells the shell the run failed; a successful run returns from main
            // normally.
            System.exit(1);
        }
    }
}

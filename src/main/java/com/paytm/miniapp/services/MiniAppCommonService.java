/*
 * Calls three partner endpoints on one host: a GET that exchanges an SSO token for a partner open
 * id, and two JSON POSTs that send a notification or a pre-payment notification. Each method
 * appends an endpoint constant to hostUri, creates a random trace id for headers and logs, and
 * hands the request with a Jackson TypeReference to HttpService, which returns the typed response.
 * The service's fields are set in the constructor and only read afterwards, while each POST writes
 * clientId into the caller's request object. All three methods share one error policy: a
 * MiniAppClientException is rethrown unchanged, and any other exception is wrapped as
 * UNKNOWN_EXCEPTION with the original as cause.
 */
package com.paytm.miniapp.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.http.HttpService;
import com.paytm.miniapp.models.HTTPServiceResponse;
import com.paytm.miniapp.models.HttpRequestConfig;
import com.paytm.miniapp.models.req.PartnerNotificationRequest;
import com.paytm.miniapp.models.req.PartnerOpenIdRequest;
import com.paytm.miniapp.models.req.PartnerPrePaymentNotificationRequest;
import com.paytm.miniapp.models.resp.PartnerNotificationResponse;
import com.paytm.miniapp.models.resp.PartnerOpenIdResponse;
import com.paytm.miniapp.models.resp.PartnerPrePaymentNotificationResponse;
import com.paytm.miniapp.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.paytm.miniapp.constants.Constant.PARTNER_NOTIFICATION;
import static com.paytm.miniapp.constants.Constant.PARTNER_OPENID;
import static com.paytm.miniapp.constants.Constant.PROTOCOL_JSON;
import static com.paytm.miniapp.constants.Constant.SEND_PARTNER_PRE_PAYMENT_NOTIFICATION;
import static com.paytm.miniapp.constants.ErrorCodes.UNKNOWN_EXCEPTION;

public class MiniAppCommonService {

    /**
     * Base URL for every call. Endpoint paths are appended with no separator added, so the two
     * parts together must form the full URL.
     */
    private String hostUri;
    private HttpService httpService;

    private static final Logger log = LoggerFactory.getLogger(MiniAppCommonService.class);

    /**
     * Sent as the client_id header on the open id call and copied into the body of each
     * notification request.
     */
    private String clientId;

    public MiniAppCommonService(String hostUri, HttpService httpService, String clientId) {
        this.hostUri = hostUri;
        this.httpService = httpService;
        this.clientId = clientId;
    }

    public HTTPServiceResponse<PartnerOpenIdResponse> getPartnerOpenId(PartnerOpenIdRequest partnerOpenIdRequest,
                                                                       HttpRequestConfig httpRequestConfig) {
        // A fresh random UUID per call. It goes out in the trace-id header and prefixes every log
        // line of this call, so the server and client logs of one request can be matched.
        String traceId = UUID.randomUUID().toString();
        try{
            // A null config becomes an empty Optional, so HttpService receives a non-null argument
            // either way.
            Optional<HttpRequestConfig> requestConfigOptional = Optional.ofNullable(httpRequestConfig);

            StringBuilder builder = new StringBuilder(hostUri);
            builder.append(PARTNER_OPENID);

            TypeReference<PartnerOpenIdResponse> typeReference = new TypeReference<PartnerOpenIdResponse>(){};
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", PROTOCOL_JSON);
            headers.put("Accept", PROTOCOL_JSON);
            headers.put("client_id", clientId);
            headers.put("trace-id", traceId);
            // The caller's SSO token travels as a header, and the params argument of the GET below
            // is null.
            headers.put("sso_token", partnerOpenIdRequest.getSsoToken());

            log.info("[traceId: {}] Calling API for get partnerOpenId for path :{} ", traceId, builder.toString());
            // The TypeReference tells HttpService which class to deserialize the body into; the
            // anonymous subclass keeps the generic type available at runtime.
            return httpService.executeGetRequest(requestConfigOptional, builder.toString(), null,
                    headers, typeReference);
        } catch (Exception ex){
            // Client errors already carry a code, so they are logged by message only and rethrown
            // as they are. Anything else, such as a NullPointerException from a null request, is
            // logged with its stack trace and wrapped as UNKNOWN_EXCEPTION.
            if (ex instanceof MiniAppClientException){
                log.error("[traceId: {}] Exception in fetching Open Id, message; {}", traceId, ex.getMessage());
                throw ex;
            } else {
                log.error("[traceId: {}] Exception in partner Open Id", traceId, ex);
                log.error("[traceId: {}] Exception in partner Open Id, httpRequestConfig: {}", traceId, StringUtil.getToString(httpRequestConfig));
                throw new MiniAppClientException(UNKNOWN_EXCEPTION, "Exception in get Partner Response", ex);
            }
        }
    }

    public HTTPServiceResponse<PartnerNotificationResponse> sendPartnerNotification(PartnerNotificationRequest partnerNotificationRequest,
                                                                                    HttpRequestConfig httpRequestConfig) {
        String traceId = UUID.randomUUID().toString();
        try {
            Optional<HttpRequestConfig> requestConfigOptional = Optional.ofNullable(httpRequestConfig);

            StringBuilder builder = new StringBuilder(hostUri);
            builder.append(PARTNER_NOTIFICATION);

            TypeReference<PartnerNotificationResponse> typeReference = new TypeReference<PartnerNotificationResponse>() {};
            Map<String, String> headers = new HashMap<>();
            // Only the trace id goes in this map; the content type is passed to executePostRequest
            // as its own argument.
            headers.put("trace-id", traceId);

            // Mutates the caller's request object, so the client id configured on this service
            // overrides any value the caller set.
            partnerNotificationRequest.setClientId(clientId);
            log.info("[traceId: {}]  Calling send Partner Notification API for orderId: {}, path:{}", traceId,
                    partnerNotificationRequest.getOrderId(), builder.toString());
            // The request bean is handed over as the body together with PROTOCOL_JSON.
            return httpService.executePostRequest(requestConfigOptional, builder.toString(), partnerNotificationRequest,
                    headers, PROTOCOL_JSON, typeReference);
        } catch (Exception ex){
            if (ex instanceof MiniAppClientException){
                log.error("[traceId: {}] Exception in send partner notification, message:{}", traceId, ex.getMessage());
                throw ex;
            } else {
                log.error("[traceId: {}] Exception in send partner notification, traceId: {}", traceId, ex);
                log.error("[traceId: {}] Exception in send partner notification for orderId: {}, request params: {}",
                        traceId, partnerNotificationRequest.getOrderId(), StringUtil.getToString(httpRequestConfig));
                throw new MiniAppClientException(UNKNOWN_EXCEPTION, "Exception in partner notification Response", ex);
            }
        }
    }

    /**
     * Follows sendPartnerNotification step for step. It differs only in endpoint, request and
     * response types, and it logs the booking id instead of an order id.
     */
    public HTTPServiceResponse<PartnerPrePaymentNotificationResponse> sendPartnerPrePaymentNotification(PartnerPrePaymentNotificationRequest partnerPrePaymentNotificationRequest,
                                                                                                         HttpRequestConfig httpRequestConfig) {
        String traceId = UUID.randomUUID().toString();
        try {
            Optional<HttpRequestConfig> requestConfigOptional = Optional.ofNullable(httpRequestConfig);

            StringBuilder builder = new StringBuilder(hostUri);
            builder.append(SEND_PARTNER_PRE_PAYMENT_NOTIFICATION);

            TypeReference<PartnerPrePaymentNotificationResponse> typeReference = new TypeReference<PartnerPrePaymentNotificationResponse>() {};
            Map<String, String> headers = new HashMap<>();
            headers.put("trace-id", traceId);

            // As in the notification call, the configured client id is written into the caller's
            // request before it is sent.
            partnerPrePaymentNotificationRequest.setClientId(clientId);
            log.info("[traceId: {}] Calling send Partner pre payment Notification API for bookingId: {}, path: {}", traceId,
                    partnerPrePaymentNotificationRequest.getBookingId(), builder.toString());
            return httpService.executePostRequest(requestConfigOptional, builder.toString(), partnerPrePaymentNotificationRequest,
                    headers, PROTOCOL_JSON, typeReference);
        } catch (Exception ex){
            if (ex instanceof MiniAppClientException){
                log.error("[traceId: {}] Exception in send partner notification, message:{}", traceId, ex.getMessage());
                throw ex;
            } else {
                log.error("[traceId: {}] Exception in sending partner pre payment notification", traceId, ex);
                log.error("[traceId: {}] Exception in send partner pre payment notification for bookingId {} , " +
                                "request params {}", traceId, partnerPrePaymentNotificationRequest.getBookingId(),
                        StringUtil.getToString(httpRequestConfig));
                throw new MiniAppClientException(UNKNOWN_EXCEPTION, "Exception in partner pre payment notification", ex);
            }
        }
    }
}

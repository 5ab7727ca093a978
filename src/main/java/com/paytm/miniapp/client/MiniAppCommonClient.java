/*
 * Exposes one process-wide client that forwards partner open-id, partner notification and
 * pre-payment notification calls to a single shared MiniAppCommonService. getInstance must succeed
 * first. It builds the connection settings, an HttpService under a fixed service id, and the
 * service, which it stores in a static field that every instance method reads. Each operation has
 * two overloads: one takes an HttpRequestConfig and the other passes null for it.
 */
package com.paytm.miniapp.client;

import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.http.HttpService;
import com.paytm.miniapp.models.HTTPServiceResponse;
import com.paytm.miniapp.models.HttpClientProperties;
import com.paytm.miniapp.models.HttpConnectionProperties;
import com.paytm.miniapp.models.HttpRequestConfig;
import com.paytm.miniapp.models.req.PartnerNotificationRequest;
import com.paytm.miniapp.models.req.PartnerOpenIdRequest;
import com.paytm.miniapp.models.req.PartnerPrePaymentNotificationRequest;
import com.paytm.miniapp.models.resp.PartnerNotificationResponse;
import com.paytm.miniapp.models.resp.PartnerOpenIdResponse;
import com.paytm.miniapp.models.resp.PartnerPrePaymentNotificationResponse;
import com.paytm.miniapp.services.MiniAppCommonService;
import com.paytm.miniapp.transformer.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.paytm.miniapp.constants.ErrorCodes.INVALID_REQUEST;

public class MiniAppCommonClient {

    private static final Logger log = LoggerFactory.getLogger(MiniAppCommonClient.class);

    /**
     * Fixed service id passed to every HttpService this class builds.
     */
    private static final String serviceId = "MiniAppBackendService";

    /**
     * Volatile, so a thread that sees a non-null value in the unsynchronized first check also sees
     * the service field written before it.
     */
    private static volatile MiniAppCommonClient miniAppSdkClient;

    /**
     * Set once inside getInstance before the client is published. Because the constructor is
     * private, no instance exists until this field is set.
     */
    private static MiniAppCommonService miniAppSdkService;

    private MiniAppCommonClient() {
    }

    /**
     * Double-checked lazy creation. After the first successful call, every later call returns the
     * same instance and ignores its arguments, even if clientId or host differ. A null
     * clientProperties on the first call throws MiniAppClientException with INVALID_REQUEST and
     * creates nothing, so a later call may retry.
     */
    public static MiniAppCommonClient getInstance(HttpClientProperties clientProperties, String clientId) {

        if (miniAppSdkClient != null) {
            return miniAppSdkClient;
        }
        synchronized (MiniAppCommonClient.class) {
            // Checked again under the lock because another thread may have finished creation while
            // this one waited.
            if (miniAppSdkClient != null) {
                return miniAppSdkClient;
            }
            if (clientProperties == null) {
                log.error("[getInstance] Http client properties cannot be null");
                throw new MiniAppClientException(INVALID_REQUEST, "Client properties cannot be null");
            }

            // Copies only the five pool and timeout values; the host URI goes to the service
            // instead.
            HttpConnectionProperties httpConnectionProperties =
                    new HttpConnectionProperties(clientProperties.getSocketTimeout(),
                            clientProperties.getConnectionTimeout(),
                            clientProperties.getConnectionRequestTimeout(),
                            clientProperties.getMaxConnectionPerRoute(),
                            clientProperties.getMaxTotalConnections());

            HttpService httpService = new HttpService(httpConnectionProperties, serviceId);
            miniAppSdkService = new MiniAppCommonService(clientProperties.getHostUri(), httpService,
                    clientId);
            // Assigned after the service field, so this volatile write publishes a client whose
            // service is already set.
            miniAppSdkClient = new MiniAppCommonClient();

            log.info("MinnAppCommonClient created with properties "
                    + JsonUtil.serialize(clientProperties));

            return miniAppSdkClient;
        }
    }

    public HTTPServiceResponse<PartnerOpenIdResponse> getPartnerOpenId(PartnerOpenIdRequest partnerOpenIdRequest,
            HttpRequestConfig httpRequestConfig) {
        return miniAppSdkService.getPartnerOpenId(partnerOpenIdRequest, httpRequestConfig);
    }

    public HTTPServiceResponse<PartnerOpenIdResponse> getPartnerOpenId(PartnerOpenIdRequest partnerOpenIdRequest) {
        // Passes null as the request config and leaves its handling to the service.
        return miniAppSdkService.getPartnerOpenId(partnerOpenIdRequest, null);
    }

    public HTTPServiceResponse<PartnerNotificationResponse> sendPartnerNotification(
            PartnerNotificationRequest partnerNotificationRequest, HttpRequestConfig httpRequestConfig) {
        return miniAppSdkService.sendPartnerNotification(partnerNotificationRequest, httpRequestConfig);
    }

    public HTTPServiceResponse<PartnerNotificationResponse> sendPartnerNotification(
            PartnerNotificationRequest partnerNotificationRequest) {
        return miniAppSdkService.sendPartnerNotification(partnerNotificationRequest, null);
    }

    public HTTPServiceResponse<PartnerPrePaymentNotificationResponse> sendPartnerPrePaymentNotification(
            PartnerPrePaymentNotificationRequest partnerPrePaymentNotificationRequest,
            HttpRequestConfig httpRequestConfig) {
        return miniAppSdkService.sendPartnerPrePaymentNotification(partnerPrePaymentNotificationRequest, httpRequestConfig);
    }

    public HTTPServiceResponse<PartnerPrePaymentNotificationResponse> sendPartnerPrePaymentNotification(
            PartnerPrePaymentNotificationRequest partnerPrePaymentNotificationRequest) {
        return miniAppSdkService.sendPartnerPrePaymentNotification(partnerPrePaymentNotificationRequest, null);
    }


}

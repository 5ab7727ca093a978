/*
 * Checks that HttpClientProperties.Builder.build throws MiniAppClientException with
 * INVALID_REQUEST when the host or socket timeout is null, or when a pool size is 0.
 */
package com.paytm.miniapp.models;

import com.paytm.miniapp.exceptions.MiniAppClientException;

import org.junit.jupiter.api.Test;

import static com.paytm.miniapp.constants.ErrorCodes.INVALID_REQUEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HttpClientPropertiesTest {

    /**
     * Sets every required field, so each rejected case differs from a valid builder by exactly one
     * setting.
     */
    private static HttpClientProperties.Builder complete() {
        return new HttpClientProperties.Builder().setHostUri("http://localhost").setSocketTimeout(1000)
                .setConnectionTimeout(1000).setConnectionRequestTimeout(1000);
    }

    private static void assertRejected(HttpClientProperties.Builder builder) {
        MiniAppClientException e = assertThrows(MiniAppClientException.class, builder::build);
        assertEquals(INVALID_REQUEST, e.getErrorCode());
    }

    @Test
    void builderRejectsMissingHostOrTimeoutAndEmptyPools() {
        assertRejected(complete().setHostUri(null));
        assertRejected(complete().setSocketTimeout(null));
        assertRejected(complete().setMaxConnectionPerRoute(0));
        assertRejected(complete().setMaxTotalConnections(0));
    }
}

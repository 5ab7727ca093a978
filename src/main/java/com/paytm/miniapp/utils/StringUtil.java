package com.paytm.miniapp.utils;

import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.transformer.JsonUtil;

/**
 * Text forms of objects for log lines; neither method throws.
 */
public class StringUtil {

    /**
     * Only static methods; no instances.
     */
    private StringUtil() {
    }

    /**
     * Null gives null, not the text "null".
     */
    public static String getToString(Object object) {
        return object == null ? null : object.toString();
    }

    /**
     * Objects that Jackson cannot serialize, such as a request carrying a body, fall back to
     * toString.
     */
    public static String convertToJson(Object object) {
        try {
            return JsonUtil.serialize(object);
        } catch (MiniAppClientException e) {
            return getToString(object);
        }
    }
}

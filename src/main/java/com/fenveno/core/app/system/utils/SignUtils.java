/*
 * Builds a payment signature over a Ret by turning each key and non-null value into a string, then
 * handing the map and app key to PaymentKit.createSign.
 */
package com.fenveno.core.app.system.utils;

import com.jfinal.kit.Ret;
import com.jfinal.weixin.sdk.kit.PaymentKit;

import java.util.HashMap;
import java.util.Map;

public class SignUtils {

    public static String createSign(Ret params, String appkey) {
        Map<String, String> map = new HashMap<>();
        // Null values stay null instead of becoming the text null; a value of 5 becomes "5".
        params.forEach((k, v) -> map.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
        return PaymentKit.createSign(map, appkey);
    }
}

/*
 * Parses an XML document into a flat string map by delegating to the JFinal WeChat PaymentKit
 * helper.
 */
package com.fenveno.core.app.system.app.pay.wxpay;

import com.jfinal.weixin.sdk.kit.PaymentKit;

import java.util.Map;

public class XmlUtil {

    public static Map<String, String> parseToMap(String xml) {
        return PaymentKit.xmlToMap(xml);
    }
}

/*
 * Result record of a payment operation: a success flag, a message, identifiers, amounts and a
 * signature. The two factories give a success or a failure starting point, and callers then fill
 * in the rest.
 */
package com.fenveno.core.app.system.app.pay.model;

import lombok.Data;

@Data
public class Order {
    private boolean suc;
    private String msg;
    private String appId;
    private String mchId;
    private String outTradeNo;
    private String transactionId;
    private String outRefundNo;
    private String prepay_id;
    private String nonceStr;
    private String sign;
    private String openId;
    private String extra;
    private String orderString;
    private int method;
    private int fee;
    private int paid;
    private int cashRefundFee;
    private long expires;
    /**
     * Seconds since the epoch, taken when the object is created rather than when it is sent or
     * signed.
     */
    private long timestamp = System.currentTimeMillis() / 1000;

    public static Order suc() {
        Order order = new Order();
        order.setSuc(true);
        return order;
    }

    /**
     * A failure is simply the defaults: suc stays false and nothing else is filled in.
     */
    public static Order fail() {
        return new Order();
    }
}

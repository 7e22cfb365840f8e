/*
 * Order subtype that adds only a private refundTime, starting at 0.
 */
package com.fenveno.core.app.system.app.pay.model;

//退款订单
public class RefundOrder extends Order {
    private long refundTime = 0;
}

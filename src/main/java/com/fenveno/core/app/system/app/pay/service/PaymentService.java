/*
 * Same contract as PayService without billRefund, except that billPush takes the notification body
 * as a String rather than the request.
 */
package com.fenveno.core.app.system.app.pay.service;

import com.fenveno.core.app.system.app.pay.model.Order;
import com.fenveno.core.app.system.app.pay.model.PaidOrder;

public interface PaymentService {

    Order pushOrder(String orderNo, int amount, String body, String ip, String openId, String notifyUrl);

    Order close(String orderNo);

    PaidOrder billPush(String content);

    Order query(String orderNo);

    Order refund(String orderNo, String refundNo, int totalFee, int refundFee, String notifyUrl);
}

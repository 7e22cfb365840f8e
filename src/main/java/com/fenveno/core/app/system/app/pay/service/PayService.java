/*
 * Payment contract for placing, closing, querying and refunding orders by order number. billPush
 * reads a payment notification from the servlet request and gives back a PaidOrder.
 */
package com.fenveno.core.app.system.app.pay.service;

import com.fenveno.core.app.system.app.pay.model.Order;
import com.fenveno.core.app.system.app.pay.model.PaidOrder;

import javax.servlet.http.HttpServletRequest;

public interface PayService {

    Order pushOrder(String orderNo, int amount, String body, String ip, String openId, String notifyUrl);

    Order close(String orderNo);

    PaidOrder billPush(HttpServletRequest request);

    Order billRefund(String orderNo);

    Order query(String orderNo);

    Order refund(String orderNo, String refundNo, int totalFee, int refundFee, String notifyUrl);

}

/*
 * Abstract base for payment channels that handles the order flow after a payment or refund notice.
 * Subclasses supply billPush, billRefund and mqTopicName. onBillPush and onBillRefund parse the
 * input, stop when the order is not successful, publish it through sendMq, and then invoke the
 * callback registered by onNotify.
 */
package com.fenveno.core.app.system.app.pay;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;

import com.jfinal.kit.JsonKit;
import com.fenveno.core.app.system.app.pay.callback.OrderCallback;
import com.fenveno.core.app.system.app.pay.model.Order;
import com.fenveno.core.app.system.app.pay.model.PaidOrder;
import com.fenveno.core.app.system.app.pay.service.PayService;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract  class PayServiceImp implements PayService {

    /**
     * Validity window in seconds: 30 * 60 = 1800.
     */
    protected  final int EXPIRES_INTERVAL = 30 * 60;

    protected   long timestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Epoch seconds, e.g. a timestamp of 1000 gives an expiry of 2800.
     */
    protected   long orderExpires() {
        return  timestamp() + EXPIRES_INTERVAL;
    }

    /**
     * Strips spaces, colons and dashes from Hutool's "yyyy-MM-dd HH:mm:ss" now(). This leaves a
     * 14-digit stamp plus 5 random characters, 19 characters in all.
     */
    public static final String genTradeNo() {
        String orderNo = DateUtil.now() + RandomUtil.randomString(5);
        orderNo = orderNo.replace(" ", "");
        orderNo = orderNo.replace(":", "");
        orderNo = orderNo.replace("-", "");
        return orderNo;
    }

    private OrderCallback billCallback;

    private OrderCallback refundCallback;

    protected abstract String mqTopicName();

    /**
     * The message is sent before the callback runs, and nothing is published or called back for an
     * unsuccessful order.
     */
    public void onBillPush(HttpServletRequest request) {
        PaidOrder order  = billPush(request);
        if (!order.isSuc()) {
            log.warn("onBillPush fail");
            return;
        }
        System.out.println(order.getMchId());
        System.out.println(order.getPrepay_id());
        System.out.println(JsonKit.toJson(order));
        sendMq(PayConst.PAY_TOPIC_PREFIX_BILL_PUSH + mqTopicName(), order);
        if (billCallback != null) {
            billCallback.onOrder(order);
        }
    }

    /**
     * Takes the raw XML refund notice and follows the same order as onBillPush: check success,
     * publish, then call onRefund.
     */
    public void onBillRefund(String xmlResult) {
        Order order = billRefund(xmlResult);
        if (!order.isSuc()) {
            log.warn("onBillRefund fail");
            return;
        }

        sendMq(PayConst.PAY_TOPIC_PREFIX_BILL_REFUND + mqTopicName(), order);
        if (refundCallback != null) {
            refundCallback.onRefund(order);
        }
        log.warn("onBillRefund suc");
    }

    private void onBill(OrderCallback callback) {
        billCallback = callback;
    }

    private void onRefund(OrderCallback callback) {
        refundCallback = callback;
    }

    /**
     * Empty hook; subclasses override it to actually publish orders.
     */
    protected void sendMq(String routingKey, Order order) {
    }

    /**
     * One callback receives both bill and refund events, replacing any earlier registration.
     */
    public void onNotify(OrderCallback callback) {
        onBill(callback);
        onRefund(callback);
    }
}

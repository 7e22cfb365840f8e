/*
 * Exercises WechatMiniAppPay against a WechatPayStub that each test installs with the same
 * merchant id and key: placing, querying, closing and refunding orders, and handling the payment
 * and refund notices. Outgoing orders are captured by overriding sendMq into the sent list, and
 * onNotify callbacks are checked separately. Refunds need a certificate file under /cert/pay plus
 * the app id, which is written before each test and deleted afterwards. The settings test reads
 * the partner data from a WechatPay.txt file in that directory.
 */
package com.fenveno.core.app.system.app.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.fenveno.core.app.stubs.WechatPayStub;
import com.fenveno.core.app.system.app.pay.callback.OrderCallback;
import com.fenveno.core.app.system.app.pay.method.WechatMiniAppPay;
import com.fenveno.core.app.system.app.pay.model.Order;
import com.fenveno.core.app.system.app.pay.model.PaidOrder;
import com.fenveno.core.app.system.app.pay.wxpay.PayUtils;
import com.jfinal.kit.HashKit;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class WechatPayTest {

    /**
     * Fixed test credentials; both the stub and the pay object are built from MCH and KEY.
     */
    static final String APPID = "wxtestappid0001";
    static final String MCH = "1900000109";
    static final String KEY = "192006250b4c09247ec02edce69f6a2d";
    /**
     * Location of the certificate file that refunds look for; the refunds test shows that without
     * it the refund fails with a message.
     */
    static final String CERT = "/cert/pay/" + APPID + "/apiclient_cert.p12";

    WechatPayStub stub;
    /**
     * Every order the pay object hands to sendMq lands here in order, so the tests read them by
     * index.
     */
    List<Order> sent = new ArrayList<>();
    /**
     * sendMq is overridden to record each order in sent instead of its normal delivery.
     */
    WechatMiniAppPay pay = new WechatMiniAppPay(APPID, MCH, KEY) {
        @Override
        protected void sendMq(String routingKey, Order order) {
            sent.add(order);
        }
    };

    @BeforeEach
    void install() {
        // A fresh stub for each test keeps one test's orders out of another's.
        stub = WechatPayStub.install(MCH, KEY);
        // Hutool takes the content first and the path second, so the certificate file just holds
        // the text cert.
        FileUtil.writeUtf8String("cert", CERT);
    }

    @AfterEach
    void removeCert() {
        // Deletes the app's certificate directory; refunds made afterwards report the missing
        // certificate.
        FileUtil.del("/cert/pay/" + APPID);
    }

    /**
     * Every test order has fee 100, payer openid-1 and an empty first argument.
     */
    Order push() {
        return pay.pushOrder("", 100, "goods", "detail", "openid-1", "extra");
    }

    @Test
    void pushOrderGivesASignedPrepayId() {
        Order order = push();
        assertEquals(19, order.getOutTradeNo().length());
        // The prepay id returned must be the one the stub recorded under the generated trade
        // number.
        assertEquals(stub.order(order.getOutTradeNo()).get("prepay_id"), order.getPrepay_id());
        // Rebuilds the client-side payment signature: the five fields in name order, joined as
        // key=value with &, the merchant key appended, then MD5 and upper-case.
        String sign = HashKit.md5("appId=" + APPID + "&nonceStr=" + order.getNonceStr() + "&package=prepay_id=" + order.getPrepay_id()
                + "&signType=MD5&timeStamp=" + order.getTimestamp() + "&key=" + KEY).toUpperCase();
        assertEquals(sign, order.getSign());
    }

    @Test
    void queryAndClose() {
        String no = push().getOutTradeNo();
        // A fresh order reads NOTPAY; once the stub marks it paid, the query reports SUCCESS and
        // the paid amount 100.
        assertEquals("NOTPAY", pay.query(no).getOrderString());
        stub.pay(no);
        Order paid = pay.query(no);
        assertEquals("SUCCESS", paid.getOrderString());
        assertEquals(100, paid.getPaid());
        // Closing a paid order fails, while a second, unpaid order closes and then queries as
        // CLOSED.
        assertFalse(pay.close(no).isSuc());
        String other = push().getOutTradeNo();
        assertTrue(pay.close(other).isSuc());
        assertEquals("CLOSED", pay.query(other).getOrderString());
    }

    @Test
    void refunds() {
        String unpaid = push().getOutTradeNo();
        // Refunding an unpaid order is refused with a message that ends in the trade number.
        assertEquals("订单支付状态非SUCCESS:" + unpaid, pay.refund(unpaid, "r0", 100, 100, "why").getMsg());
        String no = push().getOutTradeNo();
        stub.pay(no);
        // r1 refunds 60 of 100, so r2 asking for another 60 exceeds the 40 left and is refused.
        assertTrue(pay.refund(no, "r1", 100, 60, "why").isSuc());
        assertEquals("退款金额超过可退金额", pay.refund(no, "r2", 100, 60, "why").getMsg());
        // The r1 refund notice yields one Order with the refund number, the order fee 100, the
        // paid 100 and the 60 refunded in cash.
        pay.onBillRefund(stub.refundNotice("r1"));
        Order refunded = sent.get(0);
        assertEquals("r1", refunded.getOutRefundNo());
        assertEquals(100, refunded.getFee());
        assertEquals(100, refunded.getPaid());
        assertEquals(60, refunded.getCashRefundFee());
        // With the certificate gone, even a 10 refund that fits the remaining 40 fails with a
        // message about the missing certificate.
        removeCert();
        assertTrue(pay.refund(no, "r3", 100, 10, "why").getMsg().contains("证书不存在"));
    }

    /**
     * Puts notice XML into a mock request body for onBillPush.
     */
    static MockHttpServletRequest request(String xml) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContent(xml.getBytes());
        return request;
    }

    @Test
    void paymentNotice() {
        String no = push().getOutTradeNo();
        String notice = stub.pay(no);
        // A notice whose total_fee is 1 instead of the order's 100 sends nothing; the untouched
        // notice then sends one PaidOrder.
        pay.onBillPush(request(notice.replace("<total_fee>100<", "<total_fee>1<")));
        assertTrue(sent.isEmpty());
        pay.onBillPush(request(notice));
        PaidOrder paid = (PaidOrder) sent.get(0);
        assertEquals(no, paid.getOutTradeNo());
        assertEquals(100, paid.getPaid());
        assertEquals(stub.order(no).get("transaction_id"), paid.getTransactionId());
        assertTrue(paid.isSubscribe());
    }

    @Test
    void notifyCallback() {
        List<Order> orders = new ArrayList<>();
        List<Order> refunds = new ArrayList<>();
        // With a callback registered, paid notices reach onOrder and refund notices reach
        // onRefund, and these lists record both.
        pay.onNotify(new OrderCallback() {
            @Override
            public void onOrder(Order order) {
                orders.add(order);
            }

            @Override
            public void onRefund(Order order) {
                refunds.add(order);
            }
        });
        String no = push().getOutTradeNo();
        String notice = stub.pay(no);
        // The notice with the altered fee again reaches neither callback.
        pay.onBillPush(request(notice.replace("<total_fee>100<", "<total_fee>1<")));
        assertTrue(orders.isEmpty());
        pay.onBillPush(request(notice));
        assertEquals(no, orders.get(0).getOutTradeNo());
        assertEquals(100, orders.get(0).getPaid());
        // A 40 refund whose notice must reach onRefund alone, leaving exactly one entry in orders.
        pay.refund(no, "r1", 100, 40, "why");
        pay.onBillRefund(stub.refundNotice("r1"));
        assertEquals("r1", refunds.get(0).getOutRefundNo());
        assertEquals(40, refunds.get(0).getCashRefundFee());
        assertEquals(1, orders.size());
    }

    @Test
    void settingsFile() {
        // Settings file read by the one-argument constructor: one section per app id, holding
        // partner, key and the two notify URLs.
        String path = "/cert/pay/WechatPay.txt";
        FileUtil.writeUtf8String("[" + APPID + "]\npartner = " + MCH + "\npartnerKey = " + KEY
                + "\nwechatNotifyUrl = https://shop.example/notify/\nwechatRefundNotifyUrl = https://shop.example/refund/\n", path);
        try {
            WechatMiniAppPay fromFile = new WechatMiniAppPay(APPID);
            String no = fromFile.pushOrder("", 5, "goods", "", "openid-2", "").getOutTradeNo();
            // The notify URL sent to the stub is the configured base with the app id appended.
            assertEquals("https://shop.example/notify/" + APPID, stub.order(no).get("notify_url"));
            // An app id with no section in the file makes the constructor throw.
            assertThrows(RuntimeException.class, () -> new WechatMiniAppPay("wxunknown"));
        } finally {
            FileUtil.del(path);
        }
    }

    @Test
    void reverseAndRedPacket() {
        // PayUtils is built with the certificate path directly and drives the stub without
        // WechatMiniAppPay.
        PayUtils utils = new PayUtils(APPID, MCH, KEY, CERT);
        String no = push().getOutTradeNo();
        // Reversing an unpaid order succeeds, and the stub then records it as REVOKED.
        assertEquals("SUCCESS", utils.reverse(no).get("result_code"));
        assertEquals("REVOKED", stub.order(no).get("trade_state"));
        assertTrue(utils.sendRedPacket("openid-3", "100", "shop", "thanks", "bill1").isOk());
    }
}

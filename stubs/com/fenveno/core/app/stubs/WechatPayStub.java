/*
 * Orders are keyed by out_trade_no and refunds by out_refund_no. State lives only in this object,
 * so requests see each other's effects only through the same installed instance.
 */
package com.fenveno.core.app.stubs;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.digest.DigestUtil;
import cn.hutool.crypto.symmetric.AES;

import com.jfinal.weixin.sdk.api.MediaFile;
import com.jfinal.weixin.sdk.kit.PaymentKit;
import com.jfinal.weixin.sdk.utils.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WeChat Pay's merchant API, which this machine cannot reach; it is not the real
 * service. Installed through HttpUtils.setHttpDelegate, it keeps one merchant's orders in memory,
 * checks each request's sign with that merchant's key and answers signed XML built from the request
 * and the order. pay and refundNotice play WeChat Pay's and the payer's part: they give the notices
 * that WeChat Pay would post to notify_url.
 */
public class WechatPayStub implements HttpUtils.HttpDelegate {

    private static final String SUCCESS = "SUCCESS";

    private final String mchId;
    private final String key;
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> refunds = new ConcurrentHashMap<>();

    public WechatPayStub(String mchId, String key) {
        this.mchId = mchId;
        this.key = key;
    }

    public static WechatPayStub install(String mchId, String key) {
        WechatPayStub stub = new WechatPayStub(mchId, key);
        HttpUtils.setHttpDelegate(stub);
        return stub;
    }

    /** The stored order: the unified order's fields, trade_state and, once paid, transaction_id. */
    public Map<String, String> order(String outTradeNo) {
        return orders.get(outTradeNo);
    }

    /** The payer pays: the order becomes SUCCESS and the payment notice for notify_url is returned. */
    public String pay(String outTradeNo) {
        Map<String, String> order = orders.get(outTradeNo);
        order.put("trade_state", SUCCESS);
        order.put("transaction_id", "42" + RandomUtil.randomNumbers(26));
        Map<String, String> notice = pick(order, "appid", "mch_id", "openid", "out_trade_no", "total_fee", "trade_type", "transaction_id");
        notice.put("return_code", SUCCESS);
        notice.put("result_code", SUCCESS);
        notice.put("cash_fee", order.get("total_fee"));
        notice.put("fee_type", "CNY");
        notice.put("bank_type", "CMC");
        notice.put("is_subscribe", "Y");
        notice.put("time_end", DateUtil.format(DateUtil.date(), "yyyyMMddHHmmss"));
        return signed(notice);
    }

    /** The refund notice for notify_url: req_info is AES-256-ECB under the lower-case MD5 of the key. */
    public String refundNotice(String outRefundNo) {
        Map<String, String> refund = refunds.get(outRefundNo);
        Map<String, String> info = new HashMap<>(refund);
        info.put("refund_status", SUCCESS);
        info.put("settlement_refund_fee", refund.get("refund_fee"));
        info.put("success_time", DateUtil.now());
        AES aes = new AES(Mode.ECB, Padding.PKCS5Padding, DigestUtil.md5Hex(key).getBytes(StandardCharsets.UTF_8));
        Map<String, String> notice = pick(orders.get(refund.get("out_trade_no")), "appid", "mch_id");
        notice.put("return_code", SUCCESS);
        notice.put("nonce_str", RandomUtil.randomString(32));
        notice.put("req_info", aes.encryptBase64(PaymentKit.toXml(info), StandardCharsets.UTF_8));
        return PaymentKit.toXml(notice);
    }

    @Override
    public String post(String url, String data) {
        Map<String, String> request = PaymentKit.xmlToMap(data);
        if (!mchId.equals(request.get("mch_id")) || !PaymentKit.verifyNotify(new HashMap<>(request), key)) {
            return PaymentKit.toXml(Map.of("return_code", "FAIL", "return_msg", "签名错误"));
        }
        String outTradeNo = request.get("out_trade_no");
        if (url.endsWith("/pay/unifiedorder")) {
            Map<String, String> order = pick(request, "appid", "mch_id", "out_trade_no", "total_fee", "openid", "trade_type", "notify_url");
            order.put("trade_state", "NOTPAY");
            order.put("prepay_id", "wx" + RandomUtil.randomString(30));
            order.put("refunded", "0");
            orders.put(outTradeNo, order);
            return result(pick(order, "appid", "mch_id", "prepay_id", "trade_type"));
        }
        if (url.endsWith("/mmpaymkttransfers/sendredpack")) {
            Map<String, String> reply = pick(request, "wxappid", "mch_id", "mch_billno", "re_openid", "total_amount");
            reply.put("send_listid", RandomUtil.randomNumbers(28));
            return result(reply);
        }
        Map<String, String> order = orders.get(outTradeNo);
        if (order == null) {
            return error("ORDERNOTEXIST", "订单不存在");
        }
        String state = order.get("trade_state");
        if (url.endsWith("/pay/orderquery")) {
            Map<String, String> reply = pick(order, "appid", "mch_id", "out_trade_no", "openid", "total_fee", "trade_type", "trade_state");
            if (order.containsKey("transaction_id")) {
                reply.put("transaction_id", order.get("transaction_id"));
                reply.put("cash_fee", order.get("total_fee"));
            }
            return result(reply);
        }
        if (url.endsWith("/pay/closeorder")) {
            if (!"NOTPAY".equals(state)) {
                return error("ORDERPAID", "订单已支付");
            }
            order.put("trade_state", "CLOSED");
            return result(pick(order, "appid", "mch_id"));
        }
        if (url.endsWith("/secapi/pay/reverse")) {
            order.put("trade_state", "REVOKED");
            Map<String, String> reply = pick(order, "appid", "mch_id");
            reply.put("recall", "N");
            return result(reply);
        }
        if (url.endsWith("/secapi/pay/refund")) {
            int left = Integer.parseInt(order.get("total_fee")) - Integer.parseInt(order.get("refunded"));
            int fee = Integer.parseInt(request.get("refund_fee"));
            if (!SUCCESS.equals(state) && !"REFUND".equals(state)) {
                return error("TRADE_STATE_ERROR", "订单状态错误");
            }
            if (fee > left) {
                return error("NOTENOUGH", "退款金额超过可退金额");
            }
            order.put("refunded", String.valueOf(Integer.parseInt(order.get("refunded")) + fee));
            order.put("trade_state", "REFUND");
            Map<String, String> refund = pick(request, "out_trade_no", "out_refund_no", "total_fee", "refund_fee");
            refund.put("transaction_id", order.get("transaction_id"));
            refund.put("refund_id", "50" + RandomUtil.randomNumbers(26));
            refund.put("cash_refund_fee", request.get("refund_fee"));
            refunds.put(request.get("out_refund_no"), refund);
            Map<String, String> reply = new HashMap<>(refund);
            reply.putAll(pick(order, "appid", "mch_id"));
            return result(reply);
        }
        // Any other path throws here, whereas the real HttpUtils would send the request.
        throw new IllegalArgumentException("not served by the stand-in: " + url);
    }

    @Override
    public String postSSL(String url, String data, String certPath, String certPass) {
        // No certificate is loaded, unlike a real TLS call. The stub only checks that the file
        // exists and that the password equals the merchant id.
        if (!FileUtil.exist(certPath) || !mchId.equals(certPass)) {
            throw new RuntimeException("SSL handshake failed: certificate " + certPath);
        }
        return post(url, data);
    }

    private static Map<String, String> pick(Map<String, String> from, String... names) {
        Map<String, String> map = new HashMap<>();
        for (String name : names) {
            if (from.get(name) != null) {
                map.put(name, from.get(name));
            }
        }
        return map;
    }

    private String signed(Map<String, String> map) {
        map.put("nonce_str", RandomUtil.randomString(32));
        map.put("sign", PaymentKit.createSign(new HashMap<>(map), key));
        return PaymentKit.toXml(map);
    }

    private String result(Map<String, String> reply) {
        reply.put("return_code", SUCCESS);
        reply.put("result_code", SUCCESS);
        return signed(reply);
    }

    private String error(String code, String description) {
        Map<String, String> reply = new HashMap<>();
        reply.put("return_code", SUCCESS);
        reply.put("result_code", "FAIL");
        reply.put("err_code", code);
        reply.put("err_code_des", description);
        return signed(reply);
    }

    @Override
    public String get(String url) {
        // The GET, download and upload calls all throw in this stub, unlike HttpUtils, which
        // performs the request.
        throw new UnsupportedOperationException(url);
    }

    @Override
    public String get(String url, Map<String, String> queryParas) {
        throw new UnsupportedOperationException(url);
    }

    @Override
    public MediaFile download(String url) {
        throw new UnsupportedOperationException(url);
    }

    @Override
    public InputStream download(String url, String params) {
        throw new UnsupportedOperationException(url);
    }

    @Override
    public String upload(String url, File file, String params) {
        throw new UnsupportedOperationException(url);
    }
}

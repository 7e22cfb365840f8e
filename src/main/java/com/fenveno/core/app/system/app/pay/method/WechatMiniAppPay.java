/*
 * Implements WeChat Pay for a mini program on top of PayServiceImp. It places JSAPI unified
 * orders, queries and closes them, and requests refunds. It also handles the payment and refund
 * notifications. Each instance holds one app's appid, merchant id (partner) and partnerKey, either
 * passed in or read from that appid's group in a settings file. Every request is signed with
 * partnerKey, and query and billPush recompute the response signature before trusting the data.
 * Both notify URLs are sent with the appid appended, so each app gets its own callback path.
 */
package com.fenveno.core.app.system.app.pay.method;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.setting.Setting;

import com.jfinal.kit.HashKit;
import com.jfinal.kit.HttpKit;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;
import com.jfinal.weixin.sdk.api.PaymentApi;
import com.jfinal.weixin.sdk.kit.PaymentKit;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.app.pay.PayConst;
import com.fenveno.core.app.system.app.pay.PayServiceImp;
import com.fenveno.core.app.system.app.pay.model.Order;
import com.fenveno.core.app.system.app.pay.model.PaidOrder;
import com.fenveno.core.app.system.app.pay.wxpay.MD5Util;
import com.fenveno.core.app.system.app.pay.wxpay.PayUtils;
import com.fenveno.core.app.system.encrypt.Encrypt;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信支付
 */
public class WechatMiniAppPay extends PayServiceImp {
	private static final Logger log = LoggerFactory.getLogger(WechatMiniAppPay.class);
	/**
	 * Compared against return_code, result_code, trade_state and refund_status with the constant
	 * first, so a missing field just fails the check instead of throwing.
	 */
	private final String SUCCESS = "SUCCESS";
	/**
	 * Merchant id, sent as mch_id and exposed through getMchId.
	 */
	protected String partner;
	/**
	 * Secret key that signs outgoing requests and verifies signed replies, and whose MD5 hash
	 * decrypts refund notifications.
	 */
	protected String partnerKey;
	protected String appid;
	/**
	 * Base refund callback URL; the appid is appended when sent, and the settings-file constructor
	 * replaces this default.
	 */
	protected String refundNotifyUrl = "https://pay.example/zy/pay/wechat/app/refund/";
	/**
	 * Base payment callback URL; handled like refundNotifyUrl, with the appid appended in
	 * pushOrder.
	 */
	protected String notifyUrl = "https://pay.example/yq/api/bill/billPush/";

	public final String getMchId() {
		return partner;
	}

	public final String getAppid() {
		return appid;
	}

	/**
	 * All three values must be non-blank; the callback URLs keep their field defaults.
	 */
	public WechatMiniAppPay(String appid, String partner, String partnerKey) {
		if (!StrKit.notBlank(appid, partner, partnerKey)) {throw new RuntimeException("WechatMiniAppPay not ready");}
		this.partner = partner;
		this.partnerKey = partnerKey;
		this.appid = appid;
	}

	public String getPartnerKey() {
		return partnerKey;
	}

	/**
	 * Reads partner, partnerKey and both callback URLs from the hutool Setting group named after
	 * the appid in a fixed file. It throws if the file is missing or the group is empty.
	 */
	public WechatMiniAppPay(String appid) {
		if (!StrKit.notBlank(appid)) {throw new RuntimeException("WechatMiniAppPay not ready");}
		String path = "/cert/pay/WechatPay.txt";
		if (!FileUtil.exist(path)) {throw new RuntimeException(path + " path not exist");}
		Setting setting = new Setting(path);
		if (setting.isEmpty(appid)) {
			throw new RuntimeException("no pay info: " + appid);
		} else {
			try {
				partner =setting.get(appid, "partner");
				partnerKey =setting.get(appid, "partnerKey");
				this.appid = appid;
				this.notifyUrl = setting.get(appid, "wechatNotifyUrl");
				this.refundNotifyUrl = setting.get(appid, "wechatRefundNotifyUrl");
			} catch (Exception e) {
				throw new RuntimeException("WechatMiniAppPay not ready");
			}
		}
	}

	/**
	 * 退款申请.
	 * @param outTradeNo 外部订单号.
	 * @param refundNo 全局退款唯一编号.
	 * @param totalFee 总金额(分).
	 * @param refundFee 退款金额.
	 * @param reason 退款理由.
	 * @return
	 */
	@Override
	public Order refund(String outTradeNo, String refundNo, int totalFee, int refundFee, String reason) {
		// Starts as a failure and is set to success only at the end, so every early return reports
		// failure through its message.
		Order order = Order.fail();
		order.setAppId(appid);
		order.setOutTradeNo(outTradeNo);
		order.setMchId(partner);
		
		// The refund request is made through PayUtils with this per-app PKCS#12 certificate. A
		// missing file is reported in the Order rather than thrown.
		String sslPath = "/cert/pay/" + appid + "/apiclient_cert.p12";
		if (!FileUtil.exist(sslPath)) {
			order.setMsg(appid +"证书不存在:" + sslPath);
			return order;
		}
//		query
		Map<String, String> query = PaymentApi.queryByOutTradeNo(appid, partner, partnerKey, outTradeNo);
		// The order's payment state is checked first. Only SUCCESS or REFUND may go on, and any
		// other state, including a missing one, returns the failed Order.
		String trade_state = query.get("trade_state");
		if (!"REFUND".equals(trade_state) && !SUCCESS.equals(trade_state)) {
			// 未完成支付 直接返回取消
			log.info("trade_state:" + trade_state);
			log.info("订单支付状态非" + SUCCESS +":" + outTradeNo);
			order.setMsg("订单支付状态非" + SUCCESS +":" + outTradeNo);
			return order;
		}

		// Amounts are whole fen passed as strings, e.g. totalFee 1000 and refundFee 250 refund
		// 2.50 of a 10.00 order.
		String total_fee = String.valueOf(totalFee);
		PayUtils payUtils = new PayUtils(appid, partner, partnerKey, sslPath);
		Map<String, String> refund = payUtils.refundOrderNo(outTradeNo, total_fee, String.valueOf(refundFee), refundNo, refundNotifyUrl + appid);
		log.info("notifyUrl:"+refundNotifyUrl + appid);
		// A null map from PayUtils counts as a failed refund with a generic message.
		if (null==refund) {
			order.setMsg("退款失败");
			return order;
		}
		String result_code = refund.get("result_code");
		// When result_code is not SUCCESS, the reply is logged and its err_code_des becomes the
		// Order message.
		if (!SUCCESS.equals(result_code)) {
			log.warn(JsonKit.toJson(refund));
			String message = refund.get("err_code_des");
			order.setMsg(message);
			return order;
		}
		order.setSuc(true);
		return order;
	}

	/**
	 * 统一下单.
	 * https://api.mch.weixin.qq.com/pay/unifiedorder
	 */
	@Override
	public Order pushOrder(String outTradeNo, int fee, String body, String detail, String openId, String extra) {
		// This nonce goes into the order request and again into the client-side signature, so both
		// must use the same value.
		String nonce_str = RandomUtil.randomString(32);
		// A blank trade number is replaced by the base class's genTradeNo, and the generated value
		// is returned on the Order.
		if (StrKit.isBlank(outTradeNo)) {
			outTradeNo = genTradeNo();
		}
		Map<String, String> params = new HashMap<>();
		params.put("appid", appid);
		params.put("mch_id", partner);
		params.put("body", body);
		params.put("out_trade_no", outTradeNo);
		params.put("total_fee", String.valueOf(fee));

		String ip = "";

		if (StrKit.isBlank(ip)) {ip = "203.0.113.1";}
		params.put("spbill_create_ip", ip);
		// JSAPI is the trade type that takes the payer's openid, set below.
		String trade_type = PaymentApi.TradeType.JSAPI.name();
		params.put("trade_type", trade_type);

		params.put("nonce_str", nonce_str);
		params.put("notify_url", notifyUrl + appid);
		log.info("notifyUrl:"+notifyUrl + appid);
		params.put("openid", openId);
		params.put("sign_type", "MD5");

		// WeChat closes the order 30 minutes after creation, e.g. an order created at 10:00:00
		// gets a time_expire ending in 103000.
		Date expire = DateUtil.offsetMinute(new Date(), 30);
		params.put("time_expire", DateUtil.format(expire, "yyyyMMddHHmmss"));
		String attach = "";
		if (StrKit.notBlank(attach)) {
			params.put("attach", attach);
		}

		// packageSign joins the parameters as key=value pairs with '&', without URL encoding. Then
		// "&key=" plus partnerKey is appended and the result is MD5-hashed and upper-cased. The
		// sign field itself must be added only after this.
		String stringA = PaymentKit.packageSign(params, false);
		String stringSignTemp = stringA + "&key=" + partnerKey;
		String sign = HashKit.md5(stringSignTemp).toUpperCase();

		params.put("sign", sign);

		String xmlResult = PaymentApi.pushOrder(params);
		Map<String, String> result = PaymentKit.xmlToMap(xmlResult);
		// A rejected order logs both error fields, the signed parameters and the raw reply, then
		// throws MessageException instead of returning a failed Order.
		if (!PayUtils.isXMLSuccess(result)) {
			String err_code_des = result.get("err_code_des");
			String return_msg = result.get("return_msg");

			if (StrKit.notBlank(err_code_des)) { log.warn(err_code_des); }
			if (StrKit.notBlank(return_msg)) { log.warn(return_msg); }
			log.warn(JsonKit.toJson(params));
			log.warn(xmlResult);
			log.error("校验错误");
			throw new MessageException("下单失败", MessageException.STATS_ERR);
		}

		Order order = Order.suc();
		String prepay_id = result.get("prepay_id");
		String timeStamp = String.valueOf(order.getTimestamp());
		// This second signature is for the mini program's wx.requestPayment. Its fields appear in
		// alphabetical order with the key last. The client must receive the same nonce, prepay_id
		// and order timestamp used here.
		String signString = "appId=" + this.appid + "&nonceStr=" + nonce_str + "&package=prepay_id=" + prepay_id
				+ "&signType=MD5&timeStamp=" + timeStamp + "&key=" + partnerKey;
		signString = HashKit.md5(signString).toUpperCase();

		order.setMchId(partner);
		order.setOutTradeNo(outTradeNo);
		// Client-side expiry in epoch seconds, 1200 s (20 minutes) ahead, which is sooner than the
		// 30-minute time_expire sent to WeChat.
		order.setExpires(System.currentTimeMillis() / 1000 + 1200);
		order.setPrepay_id(prepay_id);
		order.setFee(fee);
		order.setAppId(appid);
		order.setMethod(PayConst.PAY_METHOD_WECHAT_MINI);
		order.setOpenId(openId);
		order.setExtra(extra);
		order.setNonceStr(nonce_str);
		order.setSign(signString);
		System.out.println("下单:"+body);
		return order;
	}

	/**
	 * 查询支付结果.
	 * @param outTradeNo
	 * @return
	 */
	@Override
	public Order query(String outTradeNo) {
		// The reply's sign is recomputed with partnerKey. A mismatch, including a missing sign,
		// returns a plain failed Order.
		Map<String, String> query = PaymentApi.queryByOutTradeNo(appid, partner, partnerKey, outTradeNo);
		String sign = query.get("sign");
		String mySign = PaymentKit.createSign(query, partnerKey);
		if (!mySign.equals(sign)) {
			return Order.fail();
		} else {
			String trade_state = query.get("trade_state");
			// SUCCESS—支付成功
			// REFUND—转入退款
			// NOTPAY—未支付
			// CLOSED—已关闭
			// REVOKED—已撤销（刷卡支付）
			// USERPAYING--用户支付中
			// PAYERROR--支付失败(其他原因，如银行返回失败)
			// return_code 为 SUCCESS、result_code 为 SUCCESS时，只表示接口调用成功，
			// 其中trade_state 为 SUCCESS 时才表示业务结果成功。
			log.info(JsonKit.toJson(query));
			String transaction_id = query.get("transaction_id");
			String openid = query.get("openid");
			String cash_fee = query.get("cash_fee");
			String total_fee = query.get("total_fee"); // 订单价格
			String trade_state_desc = query.get("trade_state_desc"); // 对支付结果的详细描述，对于错误码解决方案。

			// A verified reply is always a success Order even when unpaid, so callers must read
			// trade_state, stored through setOrderString.
			Order order = Order.suc();
			order.setAppId(appid);
			order.setOrderString(trade_state);
			order.setMchId(partner);
			order.setOpenId(openid);
			order.setOutTradeNo(outTradeNo);
			order.setTransactionId(transaction_id);
			// Both amounts are in fen and are parsed only when present, so a blank field leaves
			// the Order's default.
			if (StrKit.notBlank(total_fee)) { order.setFee(Integer.parseInt(total_fee)); }
			if (StrKit.notBlank(cash_fee)) { order.setPaid(Integer.parseInt(cash_fee)); }
			return order;
		}
	}

	@Override
	public PaidOrder billPush(HttpServletRequest request) {
		// Starts unsuccessful, and prepay_id carries the sender's host as a trace label.
		PaidOrder order = new PaidOrder();
		order.setPrepay_id("billPush:"+request.getRemoteHost());
		String xmlResult = HttpKit.readData(request);
		if (StrKit.isBlank(xmlResult)) {
			log.warn("no xmlResult");
			return order;
		}
		log.info(xmlResult);

		Map<String, String> result = PaymentKit.xmlToMap(xmlResult);
		String sign = result.get("sign");
		// The notification is trusted only if its sign matches one recomputed with this instance's
		// partnerKey.
		String mySign = PaymentKit.createSign(result, partnerKey);
		if (!mySign.equals(sign)) {// 签名认证失败
			log.info("sign error ["+sign+"] mySign:"+mySign);
			return order;
		}
		String bank_type = result.get("bank_type");
		String cash_fee = result.get("cash_fee"); // 支付金额
		String fee_type = result.get("fee_type"); // 默认人民币：CNY
		String is_subscribe = result.get("is_subscribe"); // N/Y
		String openid = result.get("openid");
		String out_trade_no = result.get("out_trade_no");
		String result_code = result.get("result_code");
		String return_code = result.get("return_code");
		String time_end = result.get("time_end");
		String total_fee = result.get("total_fee"); // 订单金额
		String trade_type = result.get("trade_type"); // JSAPI
		String transaction_id = result.get("transaction_id");
		// Both return_code and result_code must be SUCCESS. Either failure logs the raw body and
		// returns the unsuccessful order.
		if (!SUCCESS.equals(return_code)) {
			log.warn("返回失败 " + out_trade_no);
			log.warn(xmlResult);
			return order;
		}
		if (!SUCCESS.equals(result_code)) {
			log.warn("支付结果失败 " + out_trade_no);
			log.warn(xmlResult);
			return order;
		}
		order.setSuc(true);
		order.setOpenId(openid);
		order.setOutTradeNo(out_trade_no);
		order.setMchId(partner);
		order.setOpenId(openid);
		order.setAppId(appid);
		order.setBankType(bank_type);
		order.setSubscribe("Y".equals(is_subscribe));
		order.setTradeType(trade_type);
		order.setTransactionId(transaction_id);
		order.setFeeType(fee_type);
		order.setCashFee(cash_fee);
		// Paid comes from total_fee (order amount), while cash_fee is kept separately as a string.
		// A missing total_fee makes parseInt throw NumberFormatException.
		order.setPaid(Integer.parseInt(total_fee));
		return order;
	}

	/**
	 * 解析退款加密代码.
	 * @param en
	 * @param PARTNER_KEY
	 * @return
	 */
	private Map<String,String> getDeResult(String en, String PARTNER_KEY){
		// The AES key is the MD5 hex string of the partner key as MD5Util encodes it. Its bytes,
		// not the raw key, are passed to Aes256Decode.
		String key = MD5Util.MD5Encode(PARTNER_KEY, "utf-8");
		String de = Encrypt.Aes256Decode(Base64.decode(en), key.getBytes());
		return PaymentKit.xmlToMap(de);
	}

	/**
	 * 退款回调.
	 */
	@Override
	public Order billRefund(String xmlResult) {
		if (StrKit.isBlank(xmlResult)) {
			log.error("no xmlResult");
			return Order.fail();
		}
		// Only the outer return_code is checked before decrypting. The refund details live in the
		// encrypted req_info.
		Map<String, String> result = PaymentKit.xmlToMap(xmlResult);
		String return_code = result.get("return_code");
		if (!SUCCESS.equals(return_code)) {
			log.warn("返回失败");
			return Order.fail();
		}
		String req_info = result.get("req_info");
		// Decrypts with this instance's partnerKey, so the notification must come from the same
		// merchant.
		Map<String, String> refundResult = getDeResult(req_info, partnerKey);
		String refund_status = refundResult.get("refund_status");
		// Only a refund_status of SUCCESS counts, and any other status or a missing one gives a
		// failed Order.
		if (!SUCCESS.equals(refund_status)) {
			log.warn("refund_status:" + refund_status);
			return Order.fail();
		}
		String out_trade_no = refundResult.get("out_trade_no");
		String transaction_id = refundResult.get("transaction_id");
		String settlement_refund_fee = refundResult.get("settlement_refund_fee"); // 退款结算价格 分
		String success_time = refundResult.get("success_time");
		String refund_recv_accout = refundResult.get("refund_recv_accout");
		String refund_id = refundResult.get("refund_id");
		String out_refund_no = refundResult.get("out_refund_no"); // 全局退款编号
		String cash_refund_fee = refundResult.get("cash_refund_fee"); // 退款价格 分
		String refund_account = refundResult.get("refund_account");
		String refund_fee = refundResult.get("refund_fee");
		String total_fee = refundResult.get("total_fee"); // 订单价格 分
		String settlement_total_fee = refundResult.get("settlement_total_fee"); // 结算价格 分
		String refund_request_source = refundResult.get("refund_request_source");
		log.info("out_trade_no:" + out_trade_no);
		log.info(JsonKit.toJson(refundResult));
		Order order = Order.suc();
		order.setOutTradeNo(out_trade_no);
		order.setOutRefundNo(out_refund_no);
		order.setTransactionId(transaction_id);
		// settlement_total_fee comes only with a voucher; without one it equals total_fee.
		order.setFee(Integer.parseInt(total_fee));
		// cash_refund_fee and total_fee must be present, or parseInt throws.
		order.setCashRefundFee(Integer.parseInt(cash_refund_fee));
		// For example, total_fee 1000 with no settlement_total_fee gives paid 1000, while a
		// settlement_total_fee of 800 gives paid 800.
		order.setPaid(Integer.parseInt(StrKit.isBlank(settlement_total_fee) ? total_fee : settlement_total_fee));
		return order;
	}

	@Override
	protected String mqTopicName() {
		// Uses the appid as the message topic, so each app's messages stay on their own topic.
		return appid;
	}

	@Override
	public Order close(String outTradeNo) {
		// Closes an unpaid order on WeChat's side. Only a reply passing isXMLSuccess counts as
		// closed.
		Map<String, String> result = PaymentApi.closeOrder(appid, partner, partnerKey, outTradeNo);
		log.info(JsonKit.toJson(result));
		if (!PayUtils.isXMLSuccess(result)) {
			log.info("关闭失败");
			return Order.fail();
		}
		log.info(JsonKit.toJson(result));
		return Order.suc();
	}
}

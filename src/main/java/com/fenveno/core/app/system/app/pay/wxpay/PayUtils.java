/*
 * Builds, signs and posts WeChat Pay merchant requests for refunds, order reversals and cash red
 * packets, and judges their XML replies. Each request method fills a TreeMap so parameters stay
 * sorted by key, signs it with partnerkey, renders it with genXML with the sign last, and posts it
 * over SSL with the certificate at sslPath. Replies are parsed into a map by XmlUtil, then checked
 * by isXMLSuccess and, for refund and reverse, by checkSign. Static helpers make order numbers,
 * nonces and amounts in fen.
 */
package com.fenveno.core.app.system.app.pay.wxpay;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.EscapeUtil;
import cn.hutool.core.util.RandomUtil;

import com.jfinal.kit.JsonKit;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.Ret;
import com.jfinal.kit.StrKit;
import com.jfinal.weixin.sdk.kit.PaymentKit;
import com.jfinal.weixin.sdk.utils.HttpUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayUtils {

    private static final Logger log = LoggerFactory.getLogger(PayUtils.class);

    /**
     * Used as mch_id and op_user_id, and passed to postSSL together with the certificate path.
     */
    public String appid="";
    public String partner="";
    /**
     * Only appended as key= during signing; never sent as a field.
     */
    public String partnerkey="";

    private String charset = "utf-8";

    private static final String URL_REFUND = "https://api.mch.weixin.qq.com/secapi/pay/refund";
    private static final String URL_REVERSE = "https://api.mch.weixin.qq.com/secapi/pay/reverse";
    private static final String URL_RED_PACKAGE ="https://api.mch.weixin.qq.com/mmpaymkttransfers/sendredpack";

    private String sslPath;

    private static final String SUCCESS = "SUCCESS";

    public PayUtils(String appid, String partner, String partnerkey, String sslPath) {
        this.appid = appid;
        this.partner = partner;
        this.partnerkey = partnerkey;
        this.sslPath = sslPath;
    }

    /**
     * True only when all four settings are non-blank; the certificate file itself is not checked
     * here.
     */
    public boolean check(){

        if(StrKit.isBlank(appid)){
            return false;
        }
        if(StrKit.isBlank(partner)){
            return false;
        }
        if(StrKit.isBlank(partnerkey)){
            return false;
        }
        if(StrKit.isBlank(sslPath)){
            return false;
        }

        return true;
    }

    /**
     * DateUtil.now() yields "yyyy-MM-dd HH:mm:ss"; stripping spaces, colons and dashes leaves 14
     * digits, then 5 random characters follow, 19 characters in all.
     */
    public static final String genOrderNo(){
        String orderNo = DateUtil.now() + RandomUtil.randomString(5);
        orderNo = orderNo.replace(" ","");
        orderNo = orderNo.replace(":","");
        orderNo = orderNo.replace("-","");
        return orderNo;
    }

    /**
     * Truncates to whole fen without rounding: "3" gives "300", "7." gives "700", "12.5" gives
     * "1250", and "1,234.567" gives "123456". Null gives "".
     */
    public static String getMoney( String amount ) {
        if(amount==null){
            return "";
        }
        // 金额转化为分为单位
        String currency =  amount.replaceAll("\\$|\\￥|\\,", "");  //处理包含, ￥ 或者$的金额
        // The branch is chosen by the number of characters after the dot: none, one, or two or
        // more.
        int index = currency.indexOf(".");
        int length = currency.length();
        Long amLong = 0l;
        if(index == -1){
            amLong = Long.valueOf(currency + "00");
        }else if(length - index >= 3){
            amLong = Long.valueOf((currency.substring(0, index+3)).replace(".", ""));
        }else if(length - index == 2){
            amLong = Long.valueOf((currency.substring(0, index+2)).replace(".", "") + 0);
        }else{
            amLong = Long.valueOf((currency.substring(0, index+1)).replace(".", "") + "00");
        }
        return amLong.toString();
    }

    /**
     * 生成sign 按参数顺序拼接,加partnerKey
     *
     * @param packageParams
     * @return
     */
    public String createSign(Map<String, String> packageParams) {
        // Entries go in the map's own iteration order, so TreeMap callers sign in key order;
        // {appid=a, mch_id=m} gives "appid=a&mch_id=m&key=K", which is MD5-hashed and upper-cased.
        StringBuffer sb = new StringBuffer();
        Set<?> es = packageParams.entrySet();
        Iterator<?> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            // A trailing "_DATA" marks a raw key, and the marker is left out of the signed string.
            if (k.endsWith("_DATA")) {
                k = k.replace("_DATA", "");
            }

            String v = (String) entry.getValue();
            if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        // The key is always appended last, even when every entry was skipped.
        sb.append("key=" + partnerkey);
        String sign = MD5Util.MD5Encode(sb.toString(), charset)
                .toUpperCase();
        return sign;
    }

    /**
     * Same refund with no notify_url, so that field is neither sent nor signed.
     */
    public Map<?,?> refundOrderNo(String orderNo,String totalFee ,String refundFee ,String refundNo){
        return refundOrderNo(orderNo,totalFee,refundFee,refundNo,null);
    }

    /**
     * 退款申请
     * 通过微信退款接口
     * @param orderNo 商户订单号
     * @param totalFee 订单金额
     * @param refundFee 退款金额
     * @param refundNo 退款商户订单号
     * @param notify_url 退款通知地址
     * @return
     */
    public Map<String,String> refundOrderNo(String orderNo, String totalFee , String refundFee , String refundNo,String notify_url){
        String msg = "refund[{}],total:{},refund:{} {}";
        //2、生成XML
        String appId = appid; //应用ID
        String mch_id = partner; //商户号
        String nonce_str = getNonceStr(); //随机字符
        String out_refund_no = refundNo; //商户退款单号，商家自定义订单号
        String total_fee = totalFee;
        String refund_fee = refundFee;
        String out_trade_no =orderNo; //商户系统内部的订单号
        String op_user_id = partner; //操作员帐号, 默认为商户号

        // TreeMap keeps keys sorted, which both createSign and genXML rely on.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("appid", appId);
        map.put("mch_id", mch_id);
        map.put("nonce_str", nonce_str);
        map.put("out_trade_no", out_trade_no);
        map.put("out_refund_no", out_refund_no);
        map.put("total_fee", total_fee);
        map.put("refund_fee", refund_fee);
        map.put("op_user_id", op_user_id);
        // notify_url enters the request and the sign only when it is non-blank.
        if(StrKit.notBlank(notify_url)) {
            map.put("notify_url", notify_url);
        }
        System.out.println(notify_url);
        log.debug(JsonKit.toJson(map));
        String sign = createSign(map); //签名
        String xml = genXML(map, sign);
        //3、请求API接口
        try {
            //判断证书文件是否存在
            if(!FileUtil.exist(sslPath)){
                // Without the certificate file nothing is sent and null is returned.
                log.debug(sslPath);
                log.warn(appId + " no ssl file");
                return null;
            }
            //使用证书请求接口
            String response = HttpUtils.postSSL(URL_REFUND, xml, sslPath, partner);

            //debug
            log.debug(response);
            System.out.println(response);

            // The sign is checked before the codes, so an unverifiable reply gives null, while a
            // signed failure reply is returned as is; callers must check return_code and
            // result_code themselves.
            Map<String, String> result = XmlUtil.parseToMap(response);

            if(!checkSign(result)){
                log.error("refund !checkSign:" + result);
               return null;
            }

            if(!isXMLSuccess(result)){
                log.error("refund error:" + result);
                return result;
            }

            String result_code = result.get("result_code");
            if(!SUCCESS.equals(result_code)){
                String message = result.get("err_code_des");
                log.error("refund:"+orderNo + " " + message);
                return result;
            }
            return result;
        }catch (Exception e){
            // Network or parse errors end here and yield null.
            log.error("refund error2",e);
        }
        return null;
    }

    /**
     * Reverses the order by out_trade_no; returns the reply map only when both codes are SUCCESS
     * and the sign verifies, otherwise null.
     */
    public Map<String,String> reverse(String orderNo){
        //2、生成XML
        String appId = appid; //应用ID
        String mch_id = partner; //商户号
        String nonce_str = getNonceStr(); //随机字符
        String op_user_id = partner;

        Map<String, String> map = new TreeMap<String, String>();
        map.put("appid", appId);
        map.put("mch_id", mch_id);
        map.put("nonce_str", nonce_str);
        map.put("out_trade_no", orderNo);
        map.put("op_user_id", op_user_id);

        // In devMode, read from system.properties, prints the unsigned parameters and the
        // certificate path.
        if(PropKit.use("system.properties").getBoolean("devMode",false)) {
            System.out.println(JsonKit.toJson(map));
            System.err.println(sslPath);
        }
        String sign = createSign(map); //签名
        String xml = genXML(map, sign);

        //3、请求API接口
        try {
            // Unlike refund, the certificate file is not checked first; a missing file surfaces as
            // an exception and null.
            String response = HttpUtils.postSSL(URL_REVERSE, xml, sslPath, partner);

            Map<String, String> result = XmlUtil.parseToMap(response);

            if (!isXMLSuccess(result)) {
                return null;
            } else if (checkSign(result)) {
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 发送现金红包
     * @param re_openid 用户openid
     * @param total_amount 待发放的金额
     * @param send_name 发送者名称
     * @param wishing 祝福语
     * @param orderNo 订单号
     * @return Ret
     */
    public Ret sendRedPacket(String re_openid , String total_amount, String send_name, String wishing, String orderNo){
        // Sends one red packet (total_num 1) with fixed act_name, remark and client_ip.
        String total_num = "1";
        String act_name = "act_name";
        String client_ip ="203.0.113.10";
        String remark = "remark";
        //生成随机的字符串
        String nonce = getNonceStr();
        Map<String,String>  map =new TreeMap<String,String>();
        map.put("wxappid", appid);
        map.put("mch_id", partner);
        map.put("nonce_str", nonce);
        map.put("send_name",send_name);
        map.put("re_openid",re_openid);
        map.put("total_amount",total_amount);
        map.put("total_num",total_num);
        map.put("wishing",wishing);
        map.put("total_amount",total_amount);
        map.put("client_ip",client_ip);
        map.put("act_name",act_name);
        map.put("remark",remark);
        map.put("mch_billno",orderNo);
        //生成sign签名
        String sign = PaymentKit.createSign(map, partnerkey);
        //生成待发送的xml
        String xml = genXML(map, sign);

        // The XML carries a sign from PaymentKit.createSign, not from this class's createSign.
        log.debug(xml);

        try{
            //判断证书文件是否存在
            if(!FileUtil.exist(sslPath)){
                log.warn("no sslPath file");
                return Ret.fail("msg", "no sslPath file");
            }
            String response = HttpUtils.postSSL(URL_RED_PACKAGE, xml, sslPath, partner);
            log.debug(response);

            Map<String, String> result = XmlUtil.parseToMap(response);
            // The reply's sign is not verified; on failure return_code becomes the "msg" of the
            // failed Ret.
            if(!isXMLSuccess(result)){
                log.error("send redpacket !isXMLSuccess");
                String errorMsg = result.get("return_code");
                return Ret.fail("msg", errorMsg);
            }

            return Ret.ok("msg", "ok");

        }catch (Exception e){
            log.error("send red packet fail2",e);
        }
        // Any exception ends in a failed Ret whose msg is "Exception".
        return Ret.fail("msg", "Exception");
    }


    /**
     * Produces <key>value</key> with the value XML-escaped.
     */
    private String genKV(String key,String value){
        // Only the value is XML-escaped; the key is inserted as given.
        String txt = "<KEY>VALUE</KEY>";
        txt = txt.replace("KEY",key);
        txt = txt.replace("VALUE",EscapeUtil.escapeXml(value));
        return txt;
    }

    /**
     * 生成随机字符串
     *
     * @return
     */
    public static String getNonceStr() {
        // A fresh Random per call, hashed from an integer in 0 to 9999, so at most 10000 distinct
        // nonces.
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
                .getBytes());
    }

    //生成待发送的xml
    private String genXML(Map<String, String> map, String sign) {
        // Tags follow the map's key order, and sign is always the last element.
        Set<String> sets = map.keySet();
        String xml = "<xml>";
        for(String key:sets){
            String value = map.get(key);
            xml += genKV(key,value);
        }
        xml += genKV("sign",sign);
        xml+="</xml>";
        return xml;
    }

    private boolean checkSign(Map<String,String> result){
        String sign = result.get("sign");
        // PaymentKit recomputes the sign over the whole reply; a reply without sign compares
        // against null and fails.
        String mySign = PaymentKit.createSign(result,partnerkey);
        if(!mySign.equals(sign)){
            return false;
        }
        return true;
    }

    //只根据返回的字段判断接口是否处理成功
    public static boolean isXMLSuccess(Map<?,?> xml){
        // A null map counts as failure.
        if(xml == null) return false;
        try {

            String return_code = (String) xml.get("return_code");
            String result_code = (String) xml.get("result_code");
            // A missing code throws NullPointerException, which is caught and reported as false.
            return return_code.equals(SUCCESS) && result_code.equals(SUCCESS);
        }catch (Exception e){
            return false;
        }
    }

    public static boolean isXMLSuccess(String xml){
        // Parses the raw reply with XmlUtil, then applies the map check.
        Map<?,?> result = XmlUtil.parseToMap(xml);
        return isXMLSuccess(result);
    }
}

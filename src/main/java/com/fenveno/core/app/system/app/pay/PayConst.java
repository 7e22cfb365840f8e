/*
 * Shared payment constants: channel codes, order status codes, and the topic prefixes that
 * PayServiceImp joins with each subclass's mqTopicName.
 */
package com.fenveno.core.app.system.app.pay;

public class PayConst {
    public static int PAY_METHOD_ALI = 1;
    public static int PAY_METHOD_WECHAT= 2;
    public static int PAY_METHOD_WECHAT_MINI= 3;

    public static String PAY_TOPIC_PREFIX_BILL_PUSH = "ZBillPush_";

    public static String PAY_TOPIC_PREFIX_BILL_REFUND = "ZBillRefund_";

    /**
     * Unpaid is 0 and success is 1; refund and close use negative codes.
     */
    public static int STATUS_NOTPAY  = 0;
    public static int STATUS_SUCCESS  = 1;
    public static int STATUS_CLOSE  = -2;
    public static int STATUS_REFUND  = -1;

}

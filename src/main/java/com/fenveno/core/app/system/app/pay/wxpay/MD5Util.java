/*
 * Hex MD5 of a string after it is encoded with the named charset, delegated to Hutool.
 */
package com.fenveno.core.app.system.app.pay.wxpay;

import cn.hutool.crypto.digest.DigestUtil;

public class MD5Util {

    public static String MD5Encode(String text, String charset) {
        return DigestUtil.md5Hex(text, charset);
    }
}

/*
 * Returns the hexadecimal MD5 digest of the given bytes through Hutool.
 */
package com.fenveno.core.app.system.app.pay.wxpay;

import cn.hutool.crypto.digest.DigestUtil;

public class MD5 {

    public static String getMessageDigest(byte[] bytes) {
        return DigestUtil.md5Hex(bytes);
    }
}

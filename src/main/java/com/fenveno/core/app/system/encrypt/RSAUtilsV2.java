/*
 * Decrypts Base64 RSA ciphertext with PKCS#1 padding, using a private key read from the rsa entry
 * of system.properties.
 */
package com.fenveno.core.app.system.encrypt;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.setting.dialect.Props;

import java.nio.charset.StandardCharsets;

public class RSAUtilsV2 {

    private final RSA rsa;

    /**
     * The key is read once, when the instance is built, and the public key is passed as null.
     */
    public RSAUtilsV2() {
        rsa = new RSA("RSA/ECB/PKCS1Padding", new Props("system.properties").getStr("rsa"), null);
    }

    public String decode(String base64) {
        return rsa.decryptStr(base64, KeyType.PrivateKey, StandardCharsets.UTF_8);
    }
}

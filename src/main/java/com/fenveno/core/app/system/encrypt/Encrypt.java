/*
 * Decrypts raw AES bytes in ECB mode with PKCS5 padding into UTF-8 text; the key's length, 16, 24
 * or 32 bytes, sets the AES variant.
 */
package com.fenveno.core.app.system.encrypt;

import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.AES;

import java.nio.charset.StandardCharsets;

public class Encrypt {

    public static String Aes256Decode(byte[] bytes, byte[] key) {
        return new AES(Mode.ECB, Padding.PKCS5Padding, key).decryptStr(bytes, StandardCharsets.UTF_8);
    }
}

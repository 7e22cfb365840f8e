/*
 * AES in CBC mode with PKCS5 padding, with the key and IV taken per call from UTF-8 strings.
 * encrypt returns Base64 text, and decrypt turns that text back into a UTF-8 string.
 */
package com.fenveno.core.app.system.encrypt;

import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.AES;

import java.nio.charset.StandardCharsets;

public class AesV2 {

    public String encrypt(String text, String key, String iv) throws Exception {
        return aes(key, iv).encryptBase64(text, StandardCharsets.UTF_8);
    }

    public String decrypt(String base64, String key, String iv) throws Exception {
        return aes(key, iv).decryptStr(base64, StandardCharsets.UTF_8);
    }

    /**
     * After UTF-8 encoding, the key must be 16, 24 or 32 bytes and the IV 16 bytes, like the
     * 16-character IV used in the tests; the cipher rejects other lengths.
     */
    private AES aes(String key, String iv) {
        return new AES(Mode.CBC, Padding.PKCS5Padding, key.getBytes(StandardCharsets.UTF_8), iv.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Checks two request guards through TestController: the @Sign check on query parameters, and the
 * decoding of request bodies. Signed calls carry appid, timestamp, nonce and sign. Bodies arrive
 * either AES-encrypted inside a data, iv and timestamp envelope, or as plain JSON.
 */
package com.fenveno.core.app.system.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.setting.dialect.Props;

import com.fenveno.core.app.TestLogin;
import com.fenveno.core.app.system.app.constant.Constant;
import com.fenveno.core.app.system.encrypt.AesV2;
import com.jfinal.kit.HashKit;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SignTest {

    @Autowired
    TestRestTemplate rest;

    /**
     * Every call is authenticated with a token for id 8; a null body makes it a GET, otherwise a
     * JSON POST.
     */
    private ResponseEntity<Map> call(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("satoken", TestLogin.token(8));
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange(path, body == null ? HttpMethod.GET : HttpMethod.POST, new HttpEntity<>(body, headers), Map.class);
    }

    private ResponseEntity<Map> signed(long timestamp, String nonce, String sign) {
        return call("/t/signed?appid=app&timestamp=" + timestamp + "&nonce=" + nonce + "&sign=" + sign, null);
    }

    private static String sign(long timestamp, String nonce) {
        // Expected signature: the parameters in name order joined as key=value, the shared key
        // appended, then MD5 and upper-case; the test assumes the server holds this same key.
        return HashKit.md5("appid=app&nonce=" + nonce + "&timestamp=" + timestamp + "&key=1234567812345678").toUpperCase();
    }

    @Test
    void signedRequests() {
        long now = Constant.now();
        assertEquals("signed", signed(now, "n1", sign(now, "n1")).getBody().get("data"));
        // A sign computed for nonce n2 does not match nonce n1 and is answered with HTTP 401.
        assertEquals(401, signed(now, "n1", sign(now, "n2")).getStatusCodeValue());
        // An empty nonce is refused with its own message, even with a matching sign.
        assertEquals("no nonce1", signed(now, "", sign(now, "")).getBody().get("msg"));
        // A timestamp 301 seconds old is already refused as stale.
        long old = now - 301;
        assertTrue(((String) signed(old, "n1", sign(old, "n1")).getBody().get("msg")).startsWith("timestamp error1"));
    }

    private static String encryptedBody(String json, long timestamp) throws Exception {
        // Fixed 16-byte IV that travels in the clear beside the ciphertext; the key comes from the
        // aes entry of system.properties.
        String iv = "0123456789abcdef";
        String data = new AesV2().encrypt(json, new Props("system.properties").getStr("aes"), iv);
        return "{\"data\":\"" + data + "\",\"iv\":\"" + iv + "\",\"timestamp\":" + timestamp + "}";
    }

    @Test
    void bodies() throws Exception {
        // An encrypted body is decoded into the JSON map before it binds to @RequestBody.
        assertEquals(Map.of("a", 1), call("/t/body", encryptedBody("{\"a\":1}", Constant.now())).getBody().get("data"));
        // A body timestamp 600 seconds old is refused with ts error.
        assertEquals("ts error", call("/t/body", encryptedBody("{\"a\":1}", Constant.now() - 600)).getBody().get("msg"));
        // Plain JSON with no envelope passes through as it is.
        assertEquals(Map.of("b", "plain"), call("/t/body", "{\"b\":\"plain\"}").getBody().get("data"));
        // An endpoint that reads the raw reader also sees the decrypted text rather than the
        // envelope.
        assertEquals("{\"a\":1}", call("/t/reader", encryptedBody("{\"a\":1}", Constant.now())).getBody().get("data"));
    }
}

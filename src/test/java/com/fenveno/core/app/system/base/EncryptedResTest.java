/*
 * Runs the app with system.encrypt=true and checks that the response data is replaced by an
 * encrypted envelope holding AES-CBC ciphertext, its IV, a timestamp and a signature.
 */
package com.fenveno.core.app.system.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.json.JSONUtil;
import cn.hutool.setting.dialect.Props;

import com.fenveno.core.app.TestLogin;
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

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "system.encrypt=true")
class EncryptedResTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void resIsEncrypted() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        // A token for id 9 gets the request past authentication.
        headers.set("satoken", TestLogin.token(9));
        Map body = rest.exchange("/t/num?n=5", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
        Map data = (Map) body.get("data");
        // Decrypts with the aes key from system.properties and the IV the server sent back, using
        // the same AesV2 as the main code.
        String json = new AesV2().decrypt((String) data.get("encrypted"), new Props("system.properties").getStr("aes"), (String) data.get("iv"));
        // The plaintext is the ordinary Res body, data 5 for n=5, plus a timestamp that must equal
        // the envelope's.
        assertEquals(5, JSONUtil.parseObj(json).getInt("data"));
        assertEquals(((Number) data.get("timestamp")).longValue(), JSONUtil.parseObj(json).getLong("timestamp"));
        // sign is the upper-case MD5 hex of the decrypted JSON text, so it covers the plaintext,
        // not the ciphertext.
        assertEquals(HashKit.md5(json).toUpperCase(), data.get("sign"));
    }
}

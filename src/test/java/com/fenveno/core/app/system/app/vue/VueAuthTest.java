/*
 * Drives the admin login endpoints over HTTP against a real sys_user row. The row is reset before
 * each test, the password is RSA-encrypted as a client would send it, and the returned token is
 * used to fetch the profile. The file also pins the answers for a wrong password, a missing
 * password and a missing token.
 */
package com.fenveno.core.app.system.app.vue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.crypto.KeyUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.setting.dialect.Props;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class VueAuthTest {

    static final String MOBILE = "13800000001";

    @Autowired
    TestRestTemplate rest;

    @BeforeEach
    void user(@Autowired JdbcTemplate jdbc) {
        // Delete-then-insert keeps one row per test mobile across runs; the password is stored
        // through the database md5 function, which matches the MD5 comparison at login.
        jdbc.update("DELETE FROM sys_user WHERE mobile = ?", MOBILE);
        jdbc.update("INSERT INTO sys_user (mobile, password, name, roles, home) VALUES (?, md5(?), 'Ann', 'admin,editor', '/dash')", MOBILE, "secret");
    }

    static String encrypted(String password) {
        // Derives the public key from the configured private key, so the test encrypts exactly
        // what that private key can decrypt without needing a separate public key entry.
        RSA key = new RSA(new Props("system.properties").getStr("rsa"), null);
        return new RSA(null, KeyUtil.getRSAPublicKey(key.getPrivateKey())).encryptBase64(password, KeyType.PublicKey);
    }

    /**
     * Posts a form; called with no argument, it leaves the password field out entirely.
     */
    Map login(String... password) {
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("mobile", MOBILE);
        if (password.length > 0) {
            form.add("password", encrypted(password[0]));
        }
        return rest.postForEntity("/vue/auth/login", form, Map.class).getBody();
    }

    ResponseEntity<Map> userinfo(String path, HttpHeaders headers) {
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class);
    }

    @Test
    void loginThenUserinfo() {
        Map data = (Map) login("secret").get("data");
        assertEquals("/dash", data.get("home"));
        HttpHeaders headers = new HttpHeaders();
        // The token goes in the satoken header here; the later call passes it as a token query
        // parameter instead and must return the same profile.
        headers.set("satoken", (String) data.get("token"));
        Map user = (Map) userinfo("/vue/auth/userinfo", headers).getBody().get("data");
        assertEquals(MOBILE, user.get("mobile"));
        assertEquals("Ann", user.get("name"));
        assertEquals(List.of("admin", "editor"), user.get("roles"));
        Map byParameter = userinfo("/vue/auth/userinfo?token=" + data.get("token"), new HttpHeaders()).getBody();
        assertEquals(user, byParameter.get("data"));
    }

    @Test
    void refusals() {
        // A wrong password gives status 203 with the login-failure message, while a missing
        // password is a 400 parameter error whose body has no machine tag.
        assertEquals(Map.of("status", 203, "msg", "登录失败", "machine", "Mintleaf"), login("wrong"));
        assertEquals(Map.of("status", 400, "msg", "[password]参数错误"), login());
        // With no token at all, the profile request gets HTTP 401.
        assertEquals(401, userinfo("/vue/auth/userinfo", new HttpHeaders()).getStatusCodeValue());
    }
}

/*
 * Calls TestController over HTTP with a token for id 7. Each test checks how an exception, a
 * parameter error, a redirect, an unknown path, a bound code or a forwarded address is answered,
 * comparing both the HTTP code and the JSON status and msg.
 */
package com.fenveno.core.app.system.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenveno.core.app.TestLogin;
import com.fenveno.core.app.system.app.constant.Constant;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WebTest {

    @Autowired
    TestRestTemplate rest;

    /**
     * Takes one optional header name and value; any other count of extra arguments is ignored.
     */
    private ResponseEntity<Map> get(String path, String... header) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("satoken", TestLogin.token(7));
        if (header.length == 2) {
            headers.set(header[0], header[1]);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class);
    }

    /**
     * The HTTP code and the JSON status can differ: a message exception answers HTTP 200 with
     * status 203.
     */
    private void assertAnswer(ResponseEntity<Map> res, int http, Object status, String msg) {
        assertEquals(http, res.getStatusCodeValue());
        assertEquals(status, res.getBody().get("status"));
        assertEquals(msg, res.getBody().get("msg"));
    }

    @Test
    void exceptionsMapToTheirAnswers() {
        assertAnswer(get("/t/msg"), 200, 203, "bad input");
        assertAnswer(get("/t/auth"), 401, 401, "no auth");
        assertAnswer(get("/t/num"), 400, 400, "[n]参数错误");
        assertAnswer(get("/t/num?n=x"), 400, 400, "[n]参数格式错误.");
        // The exception's own text is replaced by a fixed message.
        assertAnswer(get("/t/boom"), 500, 500, "internal error,pls contact administrator");
        // A plain success body holds status, data and the machine tag, and nothing else.
        assertEquals(Map.of("status", 200, "data", 5, "machine", "Mintleaf"), get("/t/num?n=5").getBody());
    }

    @Test
    void redirectExceptionRedirectsOnlyWithALocation() {
        ResponseEntity<Map> res = get("/t/redirect?to=/elsewhere");
        assertEquals(302, res.getStatusCodeValue());
        assertTrue(res.getHeaders().getLocation().getPath().endsWith("/elsewhere"));
        // Without a location there is no redirect, and the answer is 404.
        assertEquals(404, get("/t/redirect").getStatusCodeValue());
    }

    @Test
    void unknownPathWithATokenAnswers404() {
        // With a valid token an unknown path gets 404, not the 401 it gets without one.
        assertAnswer(get("/no-such-path"), 404, 404, "Page Not Found");
    }

    @Test
    void shopIdCodeBindsToItsId() {
        // The code for 42 binds back to the id 42 through RequestParams.
        assertEquals(42, get("/t/shop?shopId=" + Constant.id2Code(42L)).getBody().get("data"));
    }

    @Test
    void ipComesFromForwardedFor() {
        // Only the first, client-side entry of the forwarded list comes back.
        assertEquals("203.0.113.7", get("/t/ip", "X-Forwarded-For", "203.0.113.7, 198.51.100.2").getBody().get("data"));
    }
}

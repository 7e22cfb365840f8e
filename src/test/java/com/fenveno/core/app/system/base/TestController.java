/*
 * Exposes one endpoint for each case the web layer must handle: a message exception, an auth
 * exception, missing or malformed parameters, a redirect, an unexpected error, the client address,
 * a bound shop id, a signed call, and a body read by binding or through the raw reader. WebTest
 * and SignTest assert the answer each one produces.
 */
package com.fenveno.core.app.system.base;

import cn.hutool.core.io.IoUtil;

import com.fenveno.core.app.system.app.exception.AuthException;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.app.exception.RedirectException;
import com.fenveno.core.app.system.app.model.RequestParams;
import com.fenveno.core.app.system.app.model.Res;
import com.fenveno.core.app.system.app.sign.Sign;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A business controller as the project's users would write one.
 */
@RestController
@RequestMapping("/t")
public class TestController extends ZController {

    @RequestMapping("/msg")
    public Res msg() {
        // 203 becomes the JSON status while HTTP stays 200, as WebTest expects.
        throw new MessageException("bad input", 203);
    }

    @RequestMapping("/auth")
    public Res auth() {
        throw new AuthException();
    }

    @RequestMapping("/num")
    public Res num(@RequestParam int n) {
        // n is required and must parse as an int; the tests expect 400 when it is missing or not a
        // number.
        return Res.s(n);
    }

    @RequestMapping("/redirect")
    public Res redirect(String to) {
        // When the to parameter is absent, the location is null and the answer is 404 rather than
        // a redirect.
        throw new RedirectException(to);
    }

    @RequestMapping("/boom")
    public Res boom() {
        // This message must not reach the client; WebTest expects a generic 500 text instead.
        throw new IllegalStateException("secret detail");
    }

    @RequestMapping("/ip")
    public Res ip() {
        // getIpAddr is inherited from ZController; WebTest expects the first X-Forwarded-For entry
        // back.
        return Res.s(getIpAddr());
    }

    @RequestMapping("/shop")
    public Res shop(RequestParams params) {
        // shopId arrives as an encoded code and binds to a LongId holding the decoded id.
        return Res.s(params.getShopId().getId());
    }

    @Sign
    @RequestMapping("/signed")
    public Res signed() {
        return Res.s("signed");
    }

    @RequestMapping("/body")
    public Res body(@RequestBody Map<String, Object> body) {
        return Res.s(body);
    }

    @RequestMapping("/reader")
    public Res reader(HttpServletRequest request) throws IOException {
        return Res.s(IoUtil.read(request.getReader()));
    }
}

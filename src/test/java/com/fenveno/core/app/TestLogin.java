/*
 * Binds a throwaway mock request to the thread so that Sa-Token can log the given id in and hand
 * back its token value. Tests then send that value in the satoken header.
 */
package com.fenveno.core.app;

import cn.dev33.satoken.stp.StpUtil;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Issues a Sa-Token token inside the test JVM, as a request would.
 */
public class TestLogin {

    public static String token(Object id) {
        // The mock request and response give the login the servlet context that Spring code on
        // this thread looks up.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest(), new MockHttpServletResponse()));
        try {
            StpUtil.login(id);
            return StpUtil.getTokenValue();
        } finally {
            // The context is reset in finally so it does not leak into later code on the same
            // thread, even when login throws.
            RequestContextHolder.resetRequestAttributes();
        }
    }
}

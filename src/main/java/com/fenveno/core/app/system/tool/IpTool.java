/*
 * Finds the client address of the request bound to the current thread, preferring proxy headers
 * over the socket peer.
 */
package com.fenveno.core.app.system.tool;

import com.jfinal.kit.StrKit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class IpTool {

    public String getIpAddr() {
        // Works only on a request thread; currentRequestAttributes throws IllegalStateException
        // when no request is bound.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StrKit.notBlank(forwarded)) {
            // X-Forwarded-For lists hops from client to proxy, so the first entry is taken; for
            // "a, b" this returns "a".
            return forwarded.split(",")[0].trim();
        }
        // The fallbacks are X-Real-IP and then the connection's remote address.
        String realIp = request.getHeader("X-Real-IP");
        if (StrKit.notBlank(realIp)) {
            return realIp;
        }
        return request.getRemoteAddr();
    }
}

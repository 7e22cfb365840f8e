/*
 * Spring MVC interceptor that guards handler methods carrying @Sign. Methods without the
 * annotation, and those marked debug, pass straight through. For the rest, SignService checks the
 * request parameters against an app key taken from the annotation, or from system.properties when
 * the annotation leaves it blank. A failed check throws AuthException instead of returning false.
 */
package com.fenveno.core.app.system.app.sign;

import cn.hutool.setting.dialect.Props;

import com.fenveno.core.app.system.app.exception.AuthException;
import com.jfinal.kit.StrKit;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class SignInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(SignInterceptor.class);

    @Autowired
    private SignService signService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception{
        //取得访问的方法
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Method method=handlerMethod.getMethod();
        //获取方法中的注解,看是否有该注解
        Sign sign = method.getAnnotation(Sign.class);
        // Only the annotation on the method itself is read here.
        if(sign==null){
            return true;
        }

        if(sign.debug()){
            return true;
        }

        // When the annotation's appkey is blank, system.properties is loaded again on every
        // request that reaches this line.
        String appkey = StrKit.isBlank(sign.appkey()) ? new Props("system.properties").getStr("appkey") : sign.appkey();
        // checkSign can also throw MessageException itself, for missing parameters or a stale
        // timestamp, before any comparison is made.
        boolean result = signService.checkSign(request,appkey);
        if(sign.debug()){ //TODO 方便调试
            return true;
        }
        // Throwing means the handler never runs, and the exception handling decides the response.
        if(!result){ //签名验证失败
            log.info("sign no verify");
            throw new AuthException();
        }
        //验证通过
        return HandlerInterceptor.super.preHandle(request, response, handler);
    }
}

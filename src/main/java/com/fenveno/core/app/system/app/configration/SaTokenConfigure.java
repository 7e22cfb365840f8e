/*
 * Wires request authentication in two stages. Servlet filters run first: ZySaTokenFilter at order
 * 0 takes a token request parameter and hands it to Sa-Token, then SignFilter runs at order 1.
 * Spring MVC interceptors run after the filters: SaInterceptor calls StpUtil.checkLogin on every
 * path, then signInterceptor runs. Because the filters come first, a token sent as a parameter is
 * already set when checkLogin looks for it.
 */
package com.fenveno.core.app.system.app.configration;

import cn.dev33.satoken.interceptor.SaInterceptor;
import cn.dev33.satoken.stp.StpUtil;

import com.fenveno.core.app.system.app.sign.SignInterceptor;
import com.fenveno.core.app.system.signEncrypt.SignFilter;
import com.jfinal.kit.StrKit;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 在[拦截器]里面定义路由拦截策略
 *
 */
@Configuration
public class SaTokenConfigure implements WebMvcConfigurer {

    private static final Logger log = LoggerFactory.getLogger(SaTokenConfigure.class);

    @Autowired
    private SignInterceptor signInterceptor;

    /**
     * 注册 Sa-Token 拦截器，打开注解式鉴权功能
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Registered first, so it runs before signInterceptor. When checkLogin finds no valid
        // login it throws NotLoginException, which stops the chain and is turned into a 401 body
        // by GlobalExceptionHandler.
        registry.addInterceptor(new SaInterceptor(handler -> {
                    StpUtil.checkLogin();
                })) // 注册Sa-Token的注解拦截器，打开注解式鉴权功能
                .addPathPatterns("/**"); // 拦截路径
        // 拦截  /a  完整匹配；拦截 /a/ 前缀匹配；拦截 /a/* 单层通配符匹配；拦截 /a/** 多层通配符匹配
        registry.addInterceptor(signInterceptor).addPathPatterns("/**");
    }

    @Bean
    public FilterRegistrationBean registrationBean() {
        // Lower order numbers run earlier, so the token is set before SignFilter at order 1.
        FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean(new ZySaTokenFilter());

        filterRegistrationBean.setOrder(0);
        // 及所有的url都过滤
        filterRegistrationBean.addUrlPatterns("/*");
        return filterRegistrationBean;
    }

    @Bean
    public FilterRegistrationBean signFilterRegistrationBean() {
        // After ZySaTokenFilter, which has already read a form body's parameters.
        FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean(new SignFilter());
        filterRegistrationBean.setOrder(1);
        filterRegistrationBean.addUrlPatterns("/*");
        return filterRegistrationBean;
    }

    /**
     * Always passes the request on, with or without a token; rejecting a request is left to the
     * login interceptor.
     */
    public static class ZySaTokenFilter implements Filter {
        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {

            // getParameter reads the query string and, for form-encoded posts, the body. A missing
            // or blank value leaves the token unset here.
            String token = request.getParameter("token");
            if (StrKit.notBlank(token)) {
                log.debug("[TOKEN]present");
                // Stores the token for the current request so the later checkLogin call uses it.
                StpUtil.setTokenValue(token);
            } else {
                log.debug("[TOKEN]blank");
            }

            chain.doFilter(request, response);
        }
    }
}

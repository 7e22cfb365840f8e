/*
 * Servlet filter that swaps the incoming request for a SignRequestWrapper when it carries a body
 * type other than multipart form data, so later handlers read the processed body. It then logs the
 * request URI at debug level and passes the request down the chain.
 */
package com.fenveno.core.app.system.signEncrypt;

import cn.hutool.core.util.StrUtil;

import com.jfinal.weixin.sdk.api.ReturnCode;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignFilter implements Filter {
	private static final Logger log = LoggerFactory.getLogger(SignFilter.class);

	/**
	 * No setup is needed; the filter holds nothing but a static logger.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
		HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;
		ServletRequest chainRequest = httpRequest;

		// A request with no Content-Type header, or a multipart upload, is forwarded unwrapped, so
		// its body reaches handlers exactly as sent.
		String contentType = httpRequest.getContentType();

		// 非 multipart 请求的请求体交给 SignRequestWrapper 解密
		if (StrUtil.isNotEmpty(contentType) && !contentType.startsWith("multipart/form-data")) {
			chainRequest = new SignRequestWrapper(httpRequest);
		}


		log.debug("[FILTER]:{}",httpRequest.getRequestURI());
		// Every HTTP method falls through to the default branch, so all requests continue down the
		// chain the same way.
		switch (httpRequest.getMethod()) {
			case "GET":
			case "POST":
			default:
				filterChain.doFilter(chainRequest, servletResponse);
		}

	}

	private void responseFail(HttpServletResponse httpResponse, ReturnCode returnCode) {

	}

}

/*
 * Wraps a request so its body is read once, passed through an optional AES decryption step, and
 * cached as UTF-8 bytes. getInputStream fills the cache on its first call and getReader builds on
 * it, so both return the same processed body and may be called repeatedly. A body is decrypted
 * only when it is a JSON object with a non-blank iv. Its timestamp must lie within 500 of
 * Constant.now(), otherwise a MessageException is thrown.
 */
package com.fenveno.core.app.system.signEncrypt;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.dialect.Props;

import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.constant.Constant;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.encrypt.AesV2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StreamUtils;

/**
 * 缓存请求体，并在读取时对 AES 加密的请求体进行解密
 */
public class SignRequestWrapper extends HttpServletRequestWrapper {
    private static final Logger log = LoggerFactory.getLogger(SignRequestWrapper.class);

    /**
     * Processed body bytes; null until the first getInputStream call.
     */
    private byte[] requestBody = null;

    public SignRequestWrapper(HttpServletRequest request) {
        super(request);
    }

	@SneakyThrows
	private String decrypt(String body) {
		/**
		 * body样式
		 * {
		 *     "data":"...",
		 *     "iv":"...",
		 *     "timestamp":...
		 * }
		 */

		if (StrKit.isBlank(body)) {
			return body;
		}

		if (!JSONUtil.isTypeJSONObject(body)) {
			return body;
		}

		JSONObject object = JSONUtil.parseObj(body);
		// A missing iv defaults to empty, so JSON without one is passed through unchanged.
		String iv = object.getStr("iv", "");

		if (StrKit.isBlank(iv)) {
			return body;
		}

		// The AES key is read from the aes entry of system.properties on every decryption.
		Props props = new Props("system.properties");

		String key = props.getStr("aes");
		String data = object.getStr("data");
		long timestamp = object.getLong("timestamp");

		long now = Constant.now();

		// Example: timestamp 1000 with now 1400 gives gap 400 and passes; with now 1600 the gap of
		// 600 is rejected, as is a timestamp 600 ahead of now.
		long gap = Math.abs( now - timestamp);

		if (gap > 500) {
			log.warn("gap: " + gap);
			throw new MessageException("ts error");
		}

		AesV2 aesV2 = new AesV2();
		String json = aesV2.decrypt(data,key,iv);

		return json;
	}

	private String process(String body) {

		// 处理数据
		body = decrypt(body);

		return body;
	}

	@Override
    public ServletInputStream getInputStream() throws IOException {
		// The original stream can be consumed only once, so it is read fully on the first call and
		// the result reused afterwards.
		if (requestBody == null) {
			String str = new String(StreamUtils.copyToByteArray(super.getInputStream()), StandardCharsets.UTF_8);
			str = process(str);
			requestBody = str.getBytes(StandardCharsets.UTF_8);
		}

        // Each call gets a new stream positioned at the start of the cached bytes; read returns -1
        // once they are used up.
        final ByteArrayInputStream bais = new ByteArrayInputStream(requestBody);
        return new ServletInputStream() {
            public boolean isFinished() { return false; }
            public boolean isReady() { return false; }
            public void setReadListener(ReadListener readListener) {}
            @Override
            public int read() throws IOException { return bais.read(); }
        };    
    }

	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
	}
}

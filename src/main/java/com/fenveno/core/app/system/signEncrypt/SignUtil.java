/*
 * Groups static signature checks that take either a sorted parameter map or a raw parameter string
 * together with a RequestHeader; each returns a boolean.
 */
package com.fenveno.core.app.system.signEncrypt;

import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SignUtil {

	private static final Logger log = LoggerFactory.getLogger(SignUtil.class);

	public static boolean verifySign(SortedMap<String, String> parameters, RequestHeader header) {
		return false;
	}

	public static boolean verifySign(String params, RequestHeader header) {
		return false;
	}



	/**
	 * Throws so the class cannot be created, even through reflection.
	 */
	private SignUtil() {
		// 避免被实例化
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}

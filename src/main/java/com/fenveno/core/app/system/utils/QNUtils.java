/*
 * Holds upload settings for a Qiniu bucket and builds a com.qiniu Auth from the access and secret
 * keys once, in the constructor.
 */
package com.fenveno.core.app.system.utils;

import com.qiniu.util.Auth;

public class QNUtils {
	private String host;
	private String bucket;
	private String accessKey;
	private String secretKey;

	private Auth auth;


	public QNUtils(String host,String bucket,String accessKey,String secretKey) {
		this.bucket = bucket;
		this.host = host;
		this.accessKey = accessKey;
		this.secretKey = secretKey;

		auth = Auth.create(accessKey, secretKey);

	}


	/**
	 * Returns an upload token scoped to the configured bucket.
	 */
	public String getToken() {
		return auth.uploadToken(bucket);
	}
}

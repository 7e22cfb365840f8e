/*
 * Empty subclass of Apache DefaultHttpClient that adds no behaviour.
 */
package com.fenveno.core.app.system.app.pay.wxpay;

import org.apache.http.impl.client.DefaultHttpClient;

public class SSLClient extends DefaultHttpClient {
}

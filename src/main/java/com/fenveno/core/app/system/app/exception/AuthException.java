/*
 * Gateway exception preset to status code 401, which GlobalExceptionHandler answers with a 401
 * no-auth body.
 */
package com.fenveno.core.app.system.app.exception;

public class AuthException extends GatewayException {
    public AuthException() {
        super();
        this.setStatusCode(401);
    }

    private static final long serialVersionUID = 1L;
}

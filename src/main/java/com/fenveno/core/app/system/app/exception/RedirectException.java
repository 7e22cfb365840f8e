/*
 * Unchecked exception that carries only a redirect location; the inherited status, code and
 * message stay null unless they are set afterwards.
 */
package com.fenveno.core.app.system.app.exception;

import lombok.Getter;

@Getter
public class RedirectException extends GatewayException {

    private static final long serialVersionUID = 1L;

    private final String location;

    public RedirectException(String location) {
        this.location = location;
    }
}

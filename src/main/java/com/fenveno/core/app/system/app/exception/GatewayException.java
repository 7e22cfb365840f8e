/*
 * Unchecked exception that carries an HTTP status, an error code and a message, each filled in
 * after construction through the Lombok setters.
 */
package com.fenveno.core.app.system.app.exception;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GatewayException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private Integer statusCode;
    private Integer errorCode;
    private String errorMessage;
}

/*
 * Exception carrying a message, an error code and a status code, both codes 200 unless given.
 * GlobalExceptionHandler copies the error code into the body's status field.
 */
package com.fenveno.core.app.system.app.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageException extends GatewayException {

    private static final Logger log = LoggerFactory.getLogger(MessageException.class);

    private static final long serialVersionUID = 1715859766364792350L;

    public static final Integer STATS_MSG = 203;

    /**
     * The error code used by Constant's check helpers; the reply still goes out as HTTP 200, with
     * 500 only in the body.
     */
    public static final Integer STATS_ERR = 500;

    public MessageException() {
        this.setStatusCode(200);
        this.setErrorCode(200);
        this.setErrorMessage("error");
    }

    public MessageException(String message) {
        this.setStatusCode(200);
        this.setErrorCode(200);
        this.setErrorMessage(message);
    }

    public MessageException(String message, Integer errorCode) {
        this.setStatusCode(200);
        this.setErrorCode(errorCode);
        this.setErrorMessage(message);
    }

    /**
     * The only constructor that sets the status code, although msgExceptionHandler sets the HTTP
     * status to 200 regardless.
     */
    public MessageException(String message, Integer errorCode, Integer statusCode) {
        this.setStatusCode(statusCode);
        this.setErrorCode(errorCode);
        this.setErrorMessage(message);
    }
}

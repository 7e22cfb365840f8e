/*
 * MessageException for unexpected failures: it carries a message shown to the user with both codes
 * set to 200, and its constructor logs the cause's full stack trace at error level.
 */
package com.fenveno.core.app.system.app.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常的信息 未知错误, 记录完整异常日志
 */
public class ErrorMessageException extends MessageException {

    private static final Logger log = LoggerFactory.getLogger(ErrorMessageException.class);

    public ErrorMessageException(String message, Exception e) {
        this.setStatusCode(200);
        this.setErrorCode(200);
        this.setErrorMessage(message);
        log.error(e.getMessage(), e);
    }
}

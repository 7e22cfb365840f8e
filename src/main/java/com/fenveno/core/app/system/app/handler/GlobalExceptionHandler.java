/*
 * Turns exceptions from controllers and interceptors into JSON bodies with status and msg fields,
 * choosing the handler by exception type. Spring uses the closest matching type, so the Exception
 * handler only gets what no other handler covers. MessageException goes out as HTTP 200 with its
 * own code in the body, and binding errors as 400. AuthException and Sa-Token failures give 401,
 * database integrity and other errors give 500, and RedirectException gives a redirect or a 404.
 */
package com.fenveno.core.app.system.app.handler;

import cn.dev33.satoken.exception.NotLoginException;
import cn.dev33.satoken.exception.NotPermissionException;
import cn.dev33.satoken.exception.NotRoleException;

import com.jfinal.kit.Ret;
import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.exception.AuthException;
import com.fenveno.core.app.system.app.exception.ErrorMessageException;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.app.exception.RedirectException;
import com.fenveno.core.app.system.app.model.Res;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

/**
 * 全局异常处理
 *
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(MessageException.class)
    public Ret msgExceptionHandler(HttpServletRequest req, HttpServletResponse response, MessageException e) {
        // The status code held by the exception is ignored, so clients must read the outcome from
        // the status field. For example, a failed checkBlank gives HTTP 200 with status 500 in the
        // body.
        response.setStatus(200);
        Ret ret = Ret.by("status", e.getErrorCode());
        // The message falls back in order: the errorMessage set by the constructors, then
        // Throwable's message, then the fixed unknown-error text.
        if (StrKit.notBlank(e.getErrorMessage())) {
            ret.set("msg", e.getErrorMessage());
        } else if (StrKit.notBlank(e.getMessage())) {
            ret.set("msg", e.getMessage());
        } else {
            ret.set("msg", "未知错误");
        }
        return ret;
    }

    /**
     * ErrorMessageException is a MessageException, so the same reply is reused; its stack trace
     * was already logged when it was constructed.
     */
    @ExceptionHandler(ErrorMessageException.class)
    public Ret errMsgExceptionHandler(HttpServletRequest req, HttpServletResponse response, ErrorMessageException e) {
        return msgExceptionHandler(req, response, e);
    }

    /**
     * Raised when a request value cannot be converted to the argument type, e.g. text for a Long;
     * the body names the parameter.
     */
    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    public Ret argumentError(HttpServletRequest req, HttpServletResponse response, MethodArgumentTypeMismatchException e) {
        response.setStatus(400);
        Ret ret = Ret.by("status", 400);
        ret.set("msg", "[" + e.getName() + "]参数格式错误.");
        return ret;
    }

    /**
     * Raised when a required request parameter is absent; the body names it.
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public Ret paramError(HttpServletRequest req, HttpServletResponse response, MissingServletRequestParameterException e) {
        response.setStatus(400);
        Ret ret = Ret.by("status", 400);
        ret.set("msg", "[" + e.getParameterName() + "]参数错误");
        return ret;
    }

    @ExceptionHandler(AuthException.class)
    public Ret authError(HttpServletRequest req, HttpServletResponse response, AuthException e) {
        response.setStatus(401);
        Ret ret = Ret.by("status", 401);
        ret.set("msg", "no auth");
        return ret;
    }

    /**
     * Reached when checkLogin in the interceptor finds no valid token; Sa-Token's message is
     * appended to msg.
     */
    @ExceptionHandler(NotLoginException.class)
    public Ret saAuthError(HttpServletRequest req, HttpServletResponse response, NotLoginException e) {
        response.setStatus(401);
        Ret ret = Ret.by("status", 401);
        ret.set("msg", "sa no auth " + e.getMessage());
        return ret;
    }

    @ExceptionHandler(NotPermissionException.class)
    public Ret saNoPermissionAuthError(HttpServletRequest req, HttpServletResponse response,
                                       NotPermissionException e) {
        response.setStatus(401);
        Ret ret = Ret.by("status", 401);
        ret.set("msg", "sa no permission " + e.getMessage());
        return ret;
    }

    @ExceptionHandler(NotRoleException.class)
    public Ret saNoRoleAuthError(HttpServletRequest req, HttpServletResponse response, NotRoleException e) {
        response.setStatus(401);
        Ret ret = Ret.by("status", 401);
        ret.set("msg", "sa no role " + e.getMessage());
        return ret;
    }


    /**
     * Catch-all that sends a fixed message and never the exception text, so error details stay in
     * the server log.
     */
    @ExceptionHandler(Exception.class)
    public Ret exceptionHandler(HttpServletRequest req, HttpServletResponse response, Exception e) {
        // 异常全拦截,避免错误堆栈
        response.setStatus(500);
        Ret ret = Ret.by("status", 500);
        ret.set("msg", "internal error,pls contact administrator");

        String errorMsg = e.getMessage();
        // A client that disconnected mid-response shows up with this exact message; it gets the
        // same reply but is not logged.
        if ("java.io.IOException: Broken pipe".equals(errorMsg)) {
            return ret;
        }
        log.error("[FATAL]", e);
        return ret;
    }

    /**
     * More specific than Exception, so constraint violations land here instead of in the
     * catch-all, and are logged before replying.
     */
    @ExceptionHandler(DataIntegrityViolationException.class)
    public Ret dataException(HttpServletRequest req, HttpServletResponse response, DataIntegrityViolationException e) {
        log.error("DataIntegrityViolationException", e);
        response.setStatus(500);
        Ret ret = Ret.by("status", 500);
        ret.set("msg", "database error");
        return ret;
    }

    /**
     * Returns Res rather than Ret, so the response advice may encrypt it when system.encrypt is
     * on.
     */
    @ExceptionHandler(RedirectException.class)
    public Res redirectError(HttpServletRequest req, RedirectException e, HttpServletResponse response) {
        String location = e.getLocation();
        String text = "Resource not found ";

        // A blank location leaves nowhere to send the client, so the reply is a plain 404.
        if (StrKit.isBlank(location)) {
            response.setStatus(404);
            return Res.f(text);
        }

        // sendRedirect sets a 302 with a Location header; if it throws IOException, the status
        // falls back to 404.
        try {
            response.sendRedirect(e.getLocation());
        } catch (IOException e1) {
            response.setStatus(404);
        }
        return Res.f("Resource not found ");
    }
}

/*
 * Serves Spring Boot's /error path, where the servlet container forwards unhandled errors. It
 * answers every such request with HTTP 404 and a Res of code 404 saying Page Not Found, whatever
 * the original error was.
 */
package com.fenveno.core.app.system.app.controller;

import com.fenveno.core.app.system.app.model.Res;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class NotFoundController implements ErrorController {

    private static final Logger log = LoggerFactory.getLogger(NotFoundController.class);

    @ResponseBody
    @RequestMapping("/error")
    public Res error(HttpServletRequest request, HttpServletResponse response) {
        // Logging is guarded so that a failure while reading the URL cannot stop the 404 reply.
        try {
            log.debug("NOT FOUND " + request.getRequestURL());
        } catch (Exception e) {
            log.debug("NOT FOUND ");
        }

        response.setStatus(404);
        return new Res(404, null, "Page Not Found");
    }

}

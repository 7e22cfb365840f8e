/*
 * Advice applied to every controller and exception-handler return value, since supports is always
 * true. Res bodies are encrypted with Res.encrypt when the system.encrypt property is true. Ret,
 * String, File and byte[] pass through unchanged, null becomes the text null body, and any other
 * type is replaced by the text no sp body.
 */
package com.fenveno.core.app.system.app.handler;

import com.jfinal.kit.Ret;
import com.fenveno.core.app.system.app.model.Res;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@RestControllerAdvice
public class GlobalResponseBodyHandler implements ResponseBodyAdvice<Object> {

    @Autowired
    protected Environment environment;

    @Override
    public boolean supports(@NotNull MethodParameter returnType, @NotNull Class converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, @NotNull MethodParameter returnType, @NotNull MediaType selectedContentType, @NotNull Class selectedConverterType, @NotNull ServerHttpRequest request, @NotNull ServerHttpResponse response) {
        /**
         * 返回类型优先级
         * 1. Res
         * 2. Ret
         * 3. String
         * 4. File
         * 5. byte[]
         */
        if (body instanceof Res) {
            // The property is read on every response, and a missing value counts as false.
            boolean encrypt = environment.getProperty("system.encrypt", Boolean.class, false);
            if (encrypt) {
                return ((Res) body).encrypt();
            }
            return body;
        }

        if (body instanceof Ret) {
            return body;
        }

        if (body instanceof String) {
            return body;
        }

        // Checked after Res, Ret and String; a handler that returns null gets this literal text
        // instead of an empty body.
        if (body == null) {
            return "null body";
        }
        if (body instanceof File) {
            return body;
        }
        if (body instanceof byte[]) {
            return body;
        }
        // Any other object, such as a Map or a plain bean, is dropped and replaced by this text.
        return "no sp body";
    }
}

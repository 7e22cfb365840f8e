/*
 * Runtime marker that asks SignInterceptor to check the request signature on a handler method. A
 * blank appkey makes the interceptor read appkey from system.properties, and debug true skips the
 * check.
 */
package com.fenveno.core.app.system.app.sign;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Sign {

    //sign的类型
    String type() default "";

    //默认appkey：为空时取 system.properties 的 appkey
    String appkey() default "";
    //默认appid
    String appid() default "1234567812345678";

    //调试功能，关闭验证
    boolean debug() default false;
}

package com.fenveno.core.app.system.app.service;

/**
 * 登录接口
 */
public interface AuthService {


    /**
     * 登录校验接口
     * @param mobile 手机号
     * @param password 密码
     * @return 返回登陆的userid
     */
    String onLogin(String mobile, String password);
}

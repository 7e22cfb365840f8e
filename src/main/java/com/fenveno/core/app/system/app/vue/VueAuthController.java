/*
 * Abstract base for a Vue front end's login. Subclasses supply credential checking and user
 * lookup, while the final endpoints handle the Sa-Token session. login decrypts the RSA-encrypted
 * password, passes it to onLogin, logs the returned uid in through StpUtil, and returns the token
 * and the home value. userinfo reads the logged-in id, passes it to onUser, and maps the result
 * onto the fields the front end reads. login is marked @SaIgnore so it can be called without a
 * session.
 */
package com.fenveno.core.app.system.app.vue;

import cn.dev33.satoken.annotation.SaIgnore;
import cn.dev33.satoken.stp.StpUtil;

import com.jfinal.kit.Ret;
import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.exception.AuthException;
import com.fenveno.core.app.system.app.model.Res;
import com.fenveno.core.app.system.base.ZController;
import com.fenveno.core.app.system.encrypt.RSAUtilsV2;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

public abstract class VueAuthController extends ZController {

    //RSA 解密工具
    protected RSAUtilsV2 rsa = new RSAUtilsV2();

    @GetMapping("userinfo")
    public final Res userinfo(){

        //1.获取登录信息
        String uid = StpUtil.getLoginIdAsString();
        if(StrKit.isBlank(uid)){
            throw new AuthException();
        }
        //2.由子类获取用户信息
        UserResult userResult = onUser(uid);
        // A null from onUser is treated the same as not being logged in.
        if(userResult == null){
            throw new AuthException();
        }

        //3.返回给前端 vue 格式数据
        Ret ret = Ret.create();
        ret.set("mobile",userResult.getMobile());
        ret.set("name",userResult.getName());
        ret.set("avatar",userResult.getAvatar());
        ret.set("introduction",userResult.getIntroduction());
        ret.set("roles",userResult.getRoles());
        ret.set("home",userResult.getHome());
        return Res.s(ret);
    }


    //返回用户信息
    protected abstract UserResult onUser(String uid);

    //RSA加密的密码
    @SaIgnore
    @PostMapping("login")
    public final Res login(@RequestParam(value = "mobile",required = true) String mobile,
                    @RequestParam(value = "password",required = true) String password){
        //1.解密密码
        String pass = rsa.decode(password);
        //2.进行用户登录验证
        LoginResutl resutl = onLogin(mobile,pass);
        // A failed check returns a message response instead of throwing, and no session is
        // created.
        if (!resutl.isSuc())
            return Res.m("登录失败");

        //3.调用框架算法
        StpUtil.login(resutl.getUid());
        //4.获取token
        String token = StpUtil.getTokenValue();
        //5.拼接结果到
        Ret ret = Ret.create();
        // Read after StpUtil.login, so this is the token of the session just created.
        ret.set("token",token);
        ret.set("home",resutl.getHome());

        //6.返回token
        return Res.s(ret);
    }

    //用户名密码校验的接口
    protected abstract LoginResutl onLogin(String mobile, String password);

}

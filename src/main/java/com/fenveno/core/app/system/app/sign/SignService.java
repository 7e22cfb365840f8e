/*
 * Checks signed requests. It requires the appid, sign, timestamp and nonce parameters and rejects
 * timestamps more than five minutes from the server clock. It then copies every request parameter
 * into a Ret, has SignUtils compute a signature from them with the app key, and compares that
 * result with the sign that was sent. Missing or bad parameters throw a MessageException, and only
 * a signature mismatch returns false.
 */
package com.fenveno.core.app.system.app.sign;

import cn.hutool.core.util.NumberUtil;

import com.jfinal.kit.Ret;
import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.constant.Constant;
import com.fenveno.core.app.system.app.exception.ErrorMessageException;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.utils.SignUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SignService {
    private static final Logger log = LoggerFactory.getLogger(SignService.class);

    private String checkParam(HttpServletRequest request,String name){
        return request.getParameter(name);
    }

    /**
     * The timestamp is in Unix seconds and is compared with Constant.now().
     */
    private void checkTimestamp(String timestamp){
        if(!NumberUtil.isInteger(timestamp)){
            throw new MessageException("timestamp error");
        }

        try{
            Long tsNow = Long.parseLong(timestamp);
            Long now = Constant.now();
            Long gap = tsNow-now;
            // The window is 300 seconds either way. With now at 1000, values from 700 to 1300 pass
            // and 1301 fails.
            if(Math.abs(gap)>5*60){
                throw new MessageException("timestamp error1 "+now);
            }

        }catch (MessageException e){
            throw e;
        }catch (Exception e){
            throw new ErrorMessageException("timestamp error2 ",e);
        }
    }

    //TODO 增加处理流程
    public boolean checkSign(HttpServletRequest request,String appkey){
        Enumeration<String> names = request.getParameterNames();
        Ret params = Ret.create();
        String appid = checkParam(request,"appid");
        String sign = checkParam(request,"sign");
        String timestamp = checkParam(request,"timestamp");
        checkTimestamp(timestamp);
        String nonce = checkParam(request,"nonce");
        if(StrKit.isBlank(appid)){
            log.debug("no appid:");
            throw new MessageException("no appid");
        }
        if(StrKit.isBlank(sign)){
            log.debug("no sign:");
            throw new MessageException("no sign");
        }
        if(StrKit.isBlank(timestamp)){
            log.debug("no timestamp:");
            throw new MessageException("no timestamp");
        }
        if(StrKit.isBlank(nonce)){
            log.debug("no nonce:1");
            throw new MessageException("no nonce1");
        }


        // Every parameter is copied, including sign itself. For a repeated name, getParameter
        // keeps only the first value.
        while(names.hasMoreElements()){
            String name =  names.nextElement();
            String value = request.getParameter(name);
            params.set(name,value);
        }

        //验证并返回结果；
        String checkSign = SignUtils.createSign(params,appkey);
        log.debug("checkSign:"+checkSign+"\nsign:"+sign);
        // Exact, case-sensitive match. sign was already checked as non-blank, so this call cannot
        // hit a null.
        return sign.equals(checkSign);
    }
}

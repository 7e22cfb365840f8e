/*
 * Base controller that gives subclasses injected Redis, AES, query and IP helpers,
 * system.properties settings, and small utilities. These cover HTTP GET and POST with JSON
 * parsing, id/code conversion and argument checks delegated to Constant, time-range validation and
 * GeoHash neighbourhood lookup. Helper failures come out as MessageException for bad input or as
 * ErrorMessageException wrapping the cause.
 */
package com.fenveno.core.app.system.base;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.dialect.Props;

import com.github.davidmoten.geo.GeoHash;
import com.github.davidmoten.geo.LatLong;
import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.constant.Constant;
import com.fenveno.core.app.system.app.exception.ErrorMessageException;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.encrypt.AesService;
import com.fenveno.core.app.system.tool.IpTool;
import com.fenveno.core.app.system.utils.query.QueryServiceV2;

import java.util.List;
import java.util.Map;

import org.mybatis.dynamic.sql.select.render.SelectStatementProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 公共引用的 基础类。
 */
public class ZController {
    private static final Logger log = LoggerFactory.getLogger(ZController.class);


    /**
     * Both redisTemplate and template receive a StringRedisTemplate bean.
     */
    @Autowired
    protected
    StringRedisTemplate redisTemplate;

    @Autowired
    protected
    AesService aesService;

    @Autowired
    protected
    QueryServiceV2 queryService;


    /**
     * Loaded from the classpath once for each controller instance, when it is constructed.
     */
    protected Props props = new Props("system.properties");

    @Autowired
    protected Environment environment;

    @Deprecated
    protected final void printSql(SelectStatementProvider selectStatementProvider){
        log.debug(selectStatementProvider.getSelectStatement());
    }



    //公共地址；
    protected final String BASE_ZY_HOST = "https://r.base-host.example";



    @Autowired
    protected StringRedisTemplate template;



    protected final void noti(String title,String content)  {
        Constant.noti(title,content);
    }
    /**
     * Not final, unlike the other helpers, so subclasses can override it. It uses the title
     * "SYSTEM".
     */
    protected  void noti(String content)  {
        Constant.noti("SYSTEM",content);
    }

    /**
     * Expects "start,end" as two longs with start not after end. "100,200" passes, "200,100"
     * throws MessageException, and "100", "a,b" or null throw ErrorMessageException through the
     * catch-all. Anything after the second value is ignored.
     */
    protected final void checkTimes(String times) {
        try {
            String[] list = times.split(",");
            Long time1 = Long.parseLong(list[0]);
            Long time2 = Long.parseLong(list[1]);

            if(time1>time2){
                log.debug("time1 > time2");
                throw new MessageException("时间格式错误.");
            }
        }catch (MessageException e){
            throw e;
        }catch (Exception e){
            throw new ErrorMessageException("时间格式错误",e);
        }
    }




    /**
     * Any failure of the HTTP call becomes ErrorMessageException. The URL and the response are
     * logged at debug level.
     */
    protected  final String get(String url) {
        try {
            String response = HttpUtil.get(url);
            log.debug(url + "\n" + response);
            return response;
        } catch (Exception e) {
            throw  new ErrorMessageException("error 500400",e);
        }

    }

    protected final JSONObject getJsonObject(String url) {
        try {
            // A failure inside get is already wrapped once, and this catch also wraps JSON parse
            // errors.
            return JSONUtil.parseObj(this.get(url));
        } catch (Exception e) {
            throw new ErrorMessageException("error 500400", e);
        }
    }

    protected final JSONObject post(String url, Map<String,Object>  paramMap)  {
        // Only the JSON parsing below is wrapped; an exception from the HTTP call itself leaves
        // the method unchanged.
        String response = HttpUtil.post(url,paramMap);
        log.debug("\n" + url + "\n" + response);

        try {
            return JSONUtil.parseObj(response);
        }catch (Exception e){
            throw new ErrorMessageException("error 500400", e);
        }
    }



    protected final Long code2Id(String code) {
        return Constant.code2Id(code);
    }

    protected final String id2Code(Long id) {
        return Constant.id2Code(id);
    }

    protected final String checkBlank(String text, String message ){
        return Constant.checkBlank(text,message);
    }

    protected final void checkNull(Object object,String message ){
        Constant.checkNull(object,message);
    }

    protected final void checkNull(Object object){
        Constant.checkNull(object);
    }

    protected final void checkSize(int size,String message ){
        Constant.checkSize(size,message);
    }



    protected final Long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * latlng is "lat,lng" and level is the hash length. The result is GeoHash.neighbours for the
     * point's cell, with that cell's own hash added at the end.
     */
    protected List<String> neighbours(String latlng,int level) {
        //1.检查 latlng 格式
        if(StrKit.isBlank(latlng)){
            throw new MessageException("latlng blank");
        }
        //2.地址不合法
        String[] temp = latlng.split(",");
        if(temp.length!=2){
            throw new MessageException("latlng error "+latlng);
        }
        //3.计算GeoHash
        LatLong latLong = new LatLong(Double.parseDouble(temp[0]),Double.parseDouble(temp[1]));
        String hash = GeoHash.encodeHash(latLong,level);
        //4.获取相邻的节点和自身的编码
        GeoHash.neighbours(hash);
        List<String> list = GeoHash.neighbours(hash);
        list.add(hash);
        return  list;
    }

    @Autowired
    protected IpTool ipTool;

    /**
     * Delegates to the injected IpTool, which works out the caller's address.
     */
    protected final String getIpAddr(){
        return ipTool.getIpAddr();
    }

}

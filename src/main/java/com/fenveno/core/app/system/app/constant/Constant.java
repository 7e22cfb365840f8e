/*
 * Shared static constants and helpers: separators, time spans in seconds, yes/no flags, a
 * push-notification call, and Hashids conversion between numeric ids and short codes. It also
 * holds null, blank and size checks that throw MessageException with error code 500, which
 * GlobalExceptionHandler sends back as an HTTP 200 body with status 500.
 */
package com.fenveno.core.app.system.app.constant;

import cn.hutool.core.codec.Hashids;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.http.HttpUtil;

import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.exception.MessageException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Constant {

    private static final Logger log = LoggerFactory.getLogger(Constant.class);


    // **** **** **** system | default

    public static final String BR = "\n";

    public static final String TT = "\t";

    public static final String SPLIT = ";";

    public static final String SPLIT_DEP = ",";

    public static final String LINE = "============";

    public static final String NO_AUTH = "";

    public static final String END = LINE + "END" + LINE;

    public static final String HASH_SALT_KEY = "HASH_SALT_PLACEHOLDER";

    /**
     * Seconds in one day: 60 * 60 * 24 = 86400.
     */
    public static final int CONST_DAY = 60 * 60 * 24;

    /**
     * Seconds in a 365-day year, 31536000; the L suffix makes the whole product a long.
     */
    public static final long CONST_YEAR = 60 * 60 * 24 * 365L;

    public static final int CONST_MAX_FEE = 999999999;

    public static final long CONST_MAX_EXPIRES = 3194838000L;

    public static final String COVER = "https://tva1.sinaimg.cn/crop.107.20.332.332.1024/6b57de11gw1enhnf5qp8ij20c80c8767.jpg?KID=imgbed,tva&Expires=1657864906&ssig=nn2eqp8Ih3";

    public final static Integer YES = 1;

    public final static Integer NO = 0;

    public static final String BASE_ZY_HOST = "https://notify.example";

    /**
     * Sends a GET to the push endpoint with title and content as query parameters. The reply is
     * not read, and any exception HttpUtil throws reaches the caller.
     */
    public static final void noti(String title, String content) {
        log.debug("NOTI:" + title + " content:" + content);
        // 参数交给 HttpUtil 编码
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        HttpUtil.get(BASE_ZY_HOST + "/zy/api/push", params);
    }


    public static Hashids getHash() {
        // Builds a new encoder on each call from the fixed salt with a minimum length of 10. Every
        // id2Code result is therefore at least 10 characters, and code2Id can only decode codes
        // made with this same salt.
        return Hashids.create(HASH_SALT_KEY.toCharArray(), 10);
    }

    /**
     * Returns the text unchanged, so the check can sit inline in an assignment.
     */
    public static final String checkBlank(String text, String message) {
        if (StrKit.isBlank(text)) {
            throw new MessageException(message, MessageException.STATS_ERR);
        }
        return text;
    }

    public static final void checkNull(Object object, String message) {
        if (object == null) {
            throw new MessageException(message, MessageException.STATS_ERR);
        }
    }

    public static final void checkNull(Object object) {
        if (object == null) {
            throw new MessageException("获取数据失败", MessageException.STATS_ERR);
        }
    }

    /**
     * Only zero fails; a negative size passes.
     */
    public static final void checkSize(int size, String message) {
        if (size == 0) {
            throw new MessageException(message, MessageException.STATS_ERR);
        }
    }
    /**
     * Rejects the literal string undefined and all-numeric input before decoding, so a raw id
     * cannot stand in for a code. All these errors use error code 200.
     */
    public static final Long code2Id(String code) {
        if ("undefined".equals(code)) {
            throw new MessageException("code undefined");
        }
        if (NumberUtil.isNumber(code)) {
            throw new MessageException("code is number error");
        }

        try {
            // Only the first decoded number is returned. An empty decode result makes index 0
            // throw, and the catch turns that into a MessageException.
            return getHash().decode(code)[0];
        } catch (Exception e) {
            log.debug("code: [" + code + "]", e);
            throw new MessageException("code decode error " + code);
        }
    }

    public static final String id2Code(Long id) {
        return getHash().encode(id);
    }


    /**
     * Unix time in whole seconds; the division truncates, e.g. 1700000000999 ms gives 1700000000.
     */
    public static final Long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Builds a LIKE pattern: a blank keyword gives % so every row matches, and ab gives %ab%.
     */
    public static final String likeStr(String keyword) {
        if (StrKit.isBlank(keyword)) {
            return "%";
        }
        return "%" + keyword + "%";
    }

}

/*
 * Builds JSON-style response envelopes on top of JFinal's Ret map. The static factories s, f and m
 * pick a status and call a constructor. That constructor writes data, msg, status and a fixed
 * machine tag into the map. encrypt then repackages the map's data entry as an AES-encrypted,
 * MD5-signed payload. The Java fields below are kept apart from the map entries, so a getter can
 * disagree with what the map serializes.
 */
package com.fenveno.core.app.system.app.model;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.dialect.Props;

import com.github.pagehelper.Page;
import com.jfinal.kit.Ret;
import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.constant.Constant;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.app.pay.wxpay.MD5Util;
import com.fenveno.core.app.system.encrypt.AesV2;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Res extends Ret {
    private static final long serialVersionUID = -424329264594960461L;

    /**
     * These fields are separate from the map; the boolean and int constructors update only status
     * here, while msg and data keep their defaults.
     */
    private String msg = "ok";
    private int status = 200;
    private Object data = null;

    /**
     * Sets only the data field, so get("data") on this instance returns null and encrypt leaves it
     * unchanged.
     */
    public Res(Object data) {
        this.data = data;
    }

    public static Res f() {
        return new Res(false, null, null);

    }
    public static Res f(String msg) {
        return new Res(false, null, msg);

    }

    public static Res m(String msg) {
        return new Res(MessageException.STATS_MSG, null, msg);
    }
    /**
     * Returns this unchanged when the data entry is null or the "aes" key in system.properties is
     * blank. Otherwise it serializes {data, timestamp}, signs that plaintext with an uppercase
     * MD5, and encrypts it with a random 16-character IV. It returns a new success Res whose data
     * is {encrypted, iv, timestamp, sign}.
     */
    @SneakyThrows
    public Res encrypt() {
        Object data = get("data");
        if(data == null) {
            log.debug("data null");
            return this;
        }
        Props props = new Props("system.properties");

        String key = props.getStr("aes");
        if (StrKit.isBlank(key)) {
            log.debug("aes key blank");
            return this;
        }

        AesV2 aesV2= new AesV2();
        long timestamp = Constant.now();
        String json = JSONUtil.toJsonStr(Ret.by("data", data).set("timestamp",timestamp));
        String iv = RandomUtil.randomString(16);
        String sign = MD5Util.MD5Encode(json, "utf-8").toUpperCase();
        String encrypted =  aesV2.encrypt(json, key, iv);
        Ret dt = Ret.by("encrypted", encrypted).set("iv",iv).set("timestamp", timestamp).set("sign", sign);
        return s(dt);
    }

    /**
     * true maps to 200 and false to 500. Null data and a blank msg leave their keys out of the
     * map, so f() carries only status and machine.
     */
    public Res(boolean status, Object data, String msg) {
        if (data != null) {
            set("data", data);
        }
        if (StrKit.notBlank(msg)) {
            set("msg", msg);
        }
        if (status) {
            this.status = 200;
            set("status", 200);
        } else {
            this.status = 500;
            set("status", 500);
        }
        this.set("machine", "Mintleaf");
    }

    /**
     * Same as the boolean form but stores any caller-given code; m uses this with
     * MessageException.STATS_MSG.
     */
    public Res(int status, Object data, String msg) {
        if (data != null) {
            set("data", data);
        }

        if (StrKit.notBlank(msg)) {
            set("msg", msg);
        }

        this.status = status;
        set("status", status);
        this.set("machine", "Mintleaf");
    }

    public Res() {
    }

    /**
     * A PageHelper Page is flattened for clients. For example, page 2 of 95 rows at 30 per page
     * yields data {list: the rows, total: 95, page: 2, pageSize: 30}.
     */
    public static Res s(Object data) {
        if (data instanceof Page) {
            Page<?> page = (Page<?>) data;
            Ret ret = Ret.by("list", page);
            ret.set("total", page.getTotal());
            ret.set("page", page.getPageNum());
            ret.set("pageSize", page.getPageSize());

            return new Res(true, ret, null);
        }
        return new Res(true, data, null);
    }

    public static Res s() {
        return new Res(true, null, null);

    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

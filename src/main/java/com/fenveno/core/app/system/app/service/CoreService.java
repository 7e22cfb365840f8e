/*
 * Spring service that other services can extend. Its protected helpers pass id/code conversion,
 * null and size checks, and notifications on to Constant. Its own now() returns the current Unix
 * time in whole seconds.
 */
package com.fenveno.core.app.system.app.service;

import com.fenveno.core.app.system.app.constant.Constant;

import org.springframework.stereotype.Service;

@Service
public class CoreService {

    protected final String BASE_ZY_HOST = "https://r.base-host.example";

    protected final Long code2Id(String code) {
        return Constant.code2Id(code);
    }

    protected final String id2Code(Long id) {
        return Constant.id2Code(id);
    }

    protected final void checkNull(Object object, String message) {
        Constant.checkNull(object, message);
    }

    protected final void checkNull(Object object) {
        Constant.checkNull(object);
    }

    protected final void checkSize(int size, String message) {
        Constant.checkSize(size, message);
    }

    protected final Long now() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000.
        return System.currentTimeMillis() / 1000;
    }


    public void noti(String title, String content) {
        Constant.noti(title, content);
    }



    /**
     * The one-argument form always sends the fixed title "ZY".
     */
    public void noti(String content) {
        Constant.noti("ZY", content);
    }
}

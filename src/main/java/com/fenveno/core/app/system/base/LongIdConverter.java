/*
 * Spring converter that turns a code string from request binding into a LongId through
 * Constant.code2Id. Any failure is logged at debug level and gives null instead of an error, so a
 * bad code binds as a null argument.
 */
package com.fenveno.core.app.system.base;

import com.fenveno.core.app.system.app.constant.Constant;
import com.fenveno.core.app.system.app.model.LongId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class LongIdConverter implements Converter<String,LongId> {
    private static final Logger log = LoggerFactory.getLogger(LongIdConverter.class);
    //字符串转ID
    @Override
    public LongId convert(String source) {
        // Created before the try, but returned only when the conversion succeeds.
        LongId longId = new LongId();
        try{
            long id = Constant.code2Id(source);
            longId.setId(id);
            return longId;
        }catch (Exception e){
            log.debug("Converter error",e);
        }
        return null;
    }

}

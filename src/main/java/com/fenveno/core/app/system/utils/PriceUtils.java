/*
 * Converts an amount in fen to a yuan string by exact BigDecimal division by 100.
 */
package com.fenveno.core.app.system.utils;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceUtils  {
     private  static final Logger log = LoggerFactory.getLogger(PriceUtils.class);

    public static final String getPrice(int fee) {
        // 将价格的单位从“分” -> “元”
        try {
            BigDecimal val = new BigDecimal(fee);
            // The result keeps only the digits it needs: 150 gives "1.5", 100 gives "1", 199 gives
            // "1.99".
            val =  val.divide(new BigDecimal(100));
            return val.toString();
        } catch (Exception e) {
            log.debug("convert price error", e);

            return "0.00";
        }
    }
}

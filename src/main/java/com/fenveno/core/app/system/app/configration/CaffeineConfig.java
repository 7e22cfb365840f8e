/*
 * Spring configuration class that declares only a logger field and registers no beans.
 */
package com.fenveno.core.app.system.app.configration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CaffeineConfig {

    private static final Logger log = LoggerFactory.getLogger(CaffeineConfig.class);
}

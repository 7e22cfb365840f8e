/*
 * Registers Sa-Token's StpLogicJwtForSimple as a Spring bean, so Sa-Token issues and checks its
 * tokens in its simple JWT mode.
 */
package com.fenveno.core.app.system.app.configration;

import cn.dev33.satoken.jwt.StpLogicJwtForSimple;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SaConfig {

    @Bean
    public StpLogicJwtForSimple getStpLogicJwt() {
        return new StpLogicJwtForSimple();
    }
}

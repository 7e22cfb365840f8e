/*
 * Spring component whose two methods each return a fixed literal string, with the Spring
 * Environment injected into a field.
 */
package com.fenveno.core.app;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class CoreConfig {


    @Autowired
    Environment environment;

    public String debug() {
        return "halo";
    }

    public String release2() {
        return "rele2se";
    }

}

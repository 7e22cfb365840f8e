/*
 * Starts the Spring Boot application; @SpringBootApplication turns on component scanning and
 * auto-configuration from this package downward.
 */
package com.fenveno.core.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CoreApplication {

    public static void main(String[] args) {
        SpringApplication.run(CoreApplication.class, args);
    }
}

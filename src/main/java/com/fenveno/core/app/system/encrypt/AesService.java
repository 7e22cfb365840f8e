/*
 * Registers a Spring service bean of this type; the class itself declares no members.
 */
package com.fenveno.core.app.system.encrypt;

import org.springframework.stereotype.Service;

@Service
public class AesService {
}

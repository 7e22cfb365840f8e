/*
 * Mutable holder for a single long id, with Lombok accessors, equals and hashCode; the id defaults
 * to 0.
 */
package com.fenveno.core.app.system.app.model;

import lombok.Data;

@Data
public class LongId {
    private long id;
}

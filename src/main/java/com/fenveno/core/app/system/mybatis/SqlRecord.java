/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenveno.core.app.system.mybatis;

public class SqlRecord {
}

/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.fenveno.core.app.system.signEncrypt;

public class RequestHeader {
}

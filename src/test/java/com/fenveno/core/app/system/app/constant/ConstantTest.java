/*
 * Checks that the id-to-code conversion works both ways, and the error messages code2Id gives for
 * bad input.
 */
package com.fenveno.core.app.system.app.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenveno.core.app.system.app.exception.MessageException;

import org.junit.jupiter.api.Test;

class ConstantTest {

    @Test
    void codeRoundTrip() {
        // An id of 123456 becomes a 10-character code that decodes back to the same id.
        String code = Constant.id2Code(123456L);
        assertEquals(10, code.length());
        assertEquals(123456L, Constant.code2Id(code));
    }

    @Test
    void code2IdRefusals() {
        // Each refusal is a MessageException whose errorMessage names the cause: the literal
        // undefined, an all-digit string, or text that fails to decode, with the input echoed in
        // the last case.
        assertEquals("code undefined", assertThrows(MessageException.class, () -> Constant.code2Id("undefined")).getErrorMessage());
        assertEquals("code is number error", assertThrows(MessageException.class, () -> Constant.code2Id("123")).getErrorMessage());
        assertEquals("code decode error zz", assertThrows(MessageException.class, () -> Constant.code2Id("zz")).getErrorMessage());
    }
}

/*
 * Outcome of a login attempt: a success flag, plus the user's id and home path when it succeeds.
 */
package com.fenveno.core.app.system.app.vue;

import lombok.Data;

@Data
public class LoginResutl {
    private boolean suc;
    private String uid;
    private String home;
}

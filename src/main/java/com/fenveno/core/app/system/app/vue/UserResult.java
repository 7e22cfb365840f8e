/*
 * Profile returned for a logged-in user: contact and display fields, the role list and the home
 * path.
 */
package com.fenveno.core.app.system.app.vue;

import java.util.List;

import lombok.Data;

@Data
public class UserResult {
    private String mobile;
    private String name;
    private String avatar;
    private String introduction;
    private List<String> roles;
    private String home;
}

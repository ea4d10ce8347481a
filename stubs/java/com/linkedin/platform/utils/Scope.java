/*
 * Stand-in for the LinkedIn SDK's permission scope.
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String R_EMAILADDRESS = "r_emailaddress";

    private String[] permissions;

    private Scope(String... permissions) {
        this.permissions = permissions;
    }

    public static Scope build(String... permissions) {
        return new Scope(permissions);
    }
}

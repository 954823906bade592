/*
 * Holds a single custom permission name as a string constant.
 */
package com.gartenex.android;

public final class Manifest {
    public static final class permission {
        public static final String android = "getui.permission.GetuiService.com.gartenex.android";
    }
}

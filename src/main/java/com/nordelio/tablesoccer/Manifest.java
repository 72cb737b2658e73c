/*
 * Declares one constant naming this package's C2D_MESSAGE permission.
 */
package com.nordelio.tablesoccer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.nordelio.tablesoccer.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the name of the app's custom permission as a string constant for code to reference.
 */
package com.zendebex.bbelsfk;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.zendebex.bbelsfk.openadsdk.permission.TT_PANGOLIN";
    }
}

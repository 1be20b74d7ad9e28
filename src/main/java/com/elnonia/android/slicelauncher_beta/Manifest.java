/*
 * Holds the name of one custom permission as a compile-time string constant.
 */
package com.elnonia.android.slicelauncher_beta;

public final class Manifest {

    public static final class permission {
        public static final String ACCESS_DATA = "com.elnonia.android.slicelauncher_beta.ACCESS_DATA";
    }
}

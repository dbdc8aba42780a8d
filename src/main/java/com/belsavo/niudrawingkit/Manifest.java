/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.belsavo.niudrawingkit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvivan.wizlearnapp.gcm.permission.C2D_MESSAGE";
    }
}

/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package com.telvivan.wizlearnapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvivan.wizlearnapp.gcm.permission.C2D_MESSAGE";
    }
}

/*
 * Declares the custom permission name as a nested string constant for code.
 */
package com.welnetro.doctor;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG="com.welnetro.doctor.permission.RECEIVE_MSG";
    }
}

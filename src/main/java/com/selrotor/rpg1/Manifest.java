/*
 * Holds a string constant naming the Android network permission group.
 */
package com.selrotor.rpg1;

public final class Manifest {
    public static final class permission_group {
        public static final java.lang.String NETWORK="android.permission-group.NETWORK";
    }
}

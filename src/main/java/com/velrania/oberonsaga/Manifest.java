/*
 * Holds the custom C2D_MESSAGE permission name and the network permission group name as string
 * constants.
 */
package com.velrania.oberonsaga;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velrania.oberonsaga.permission.C2D_MESSAGE";
    }
    public static final class permission_group {
        public static final String NETWORK="android.permission-group.NETWORK";
    }
}

/*
 * Holds the app's custom C2D message permission name as a compile-time constant.
 */
package com.evnonex.videoeditor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.evnonex.videoeditor.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant that code can reference.
 */
package org.cocos2dx.lua;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fbkdsg.vietnan.permission.C2D_MESSAGE";
    }
}

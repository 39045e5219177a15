/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package kr.co.mellavik.restrictiontimeservice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.mellavik.restrictiontimeservice.permission.C2D_MESSAGE";
    }
}

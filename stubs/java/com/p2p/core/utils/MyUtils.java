/*
 * Stand-in for the camera SDK's utility class (no native SDK is available).
 */
package com.p2p.core.utils;

public class MyUtils {
    /** Sub type 35 is the 180 degree panorama camera; 33, 34 and 36 are 360 degree ones. */
    public static boolean is180Pano(int subType) {
        return subType == 35;
    }
}

/*
 * Treats null and zero-length strings as empty; whitespace-only strings are not.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}

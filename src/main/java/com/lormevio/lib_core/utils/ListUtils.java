/*
 * Null-safe check that a List exists and has at least one element.
 */
package com.lormevio.lib_core.utils;

import java.util.List;

public class ListUtils {
    public static boolean isNotEmpty(List list) {
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}

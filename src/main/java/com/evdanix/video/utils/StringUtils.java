package com.evdanix.video.utils;

/**
 * Text checks of the video module.
 */
public class StringUtils {

    /** Not null and not empty. */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}

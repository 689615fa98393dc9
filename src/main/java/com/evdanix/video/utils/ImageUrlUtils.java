package com.evdanix.video.utils;

/**
 * The address a course cover is loaded from.
 */
public class ImageUrlUtils {

    /** The address as given; "" for none. */
    public static String buildUrl(String url) {
        return url == null ? "" : url;
    }
}

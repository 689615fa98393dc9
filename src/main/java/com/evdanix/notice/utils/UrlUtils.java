/*
 * Turns a stored image path into a URL string for Uri.parse. Relative paths are joined to the
 * configured base URL, and the result is percent-encoded except for colons and slashes.
 */
package com.evdanix.notice.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlUtils {
    public static String buildUrl(@Nullable String origin) {
        String url = "";
        if (TextUtils.isEmpty(origin)) {
            return url;
        } else if (!origin.contains("http") && !origin.contains("Http")) {
            StringBuffer sb = new StringBuffer();
            sb.append(NoticeConfig.getBaseUrl());
            if (!origin.startsWith("/")) {
                sb.append("/");
            }
            url = sb.append(origin).toString();
        } else {
            url = origin;
        }
        return encodeUrl(url);
    }

    private static String encodeUrl(String url) {
        String result = "";
        try {
            result = URLEncoder.encode(url, "utf-8");
            // URLEncoder turns spaces into '+', so those become %20, and then ':' and '/' are
            // restored; for example, "a b/c" becomes "a%20b/c". A literal '+' was already encoded
            // as %2B, so it is unaffected.
            String result2 = result.replaceAll("\\+", "%20");
            return result2.replaceAll("%3A", ":").replaceAll("%2F", "/");
        } catch (Exception e) {
            return result;
        }
    }
}

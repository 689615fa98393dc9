package com.evdanix.signature;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing, the same scheme as lib_core's SignUtils: the request's parameters and the
 * common parameters are sorted by name and joined, and sign = MD5(joined + "&key=" + key), upper
 * case, is appended. Without a key map of its own the common parameters are appType (from
 * init), platform 1 and serialNum (the current time in ms).
 */
public final class SignatureUtils {

    private static final String SIGN_KEY = "SIGN_SECRET_PLACEHOLDER";
    private static final String PLATFORM = "1";

    private static volatile int appType;

    private SignatureUtils() {
    }

    /**
     * Sets the appType that getSignature(String) signs with; 0 until called.
     */
    public static void init(Context context, int appType) {
        SignatureUtils.appType = appType;
    }

    /**
     * @param params the query string "a=1&b=2" (already encoded) or form text; may be empty
     * @return the sorted parameters with the common ones, ending in "&sign=..."
     */
    public static String getSignature(String params) {
        HashMap<String, String> keyMap = new HashMap<>();
        keyMap.put("appType", String.valueOf(appType));
        keyMap.put("platform", PLATFORM);
        keyMap.put("serialNum", String.valueOf(System.currentTimeMillis()));
        return getSignature(params, keyMap, SIGN_KEY);
    }

    /**
     * @param params  as in getSignature(String)
     * @param keyMap  common parameters; they replace request parameters of the same name
     * @param signKey the signing key
     */
    public static String getSignature(String params, HashMap<String, String> keyMap, String signKey) {
        TreeMap<String, String> sorted = new TreeMap<>();
        if (params != null && !params.isEmpty()) {
            for (String pair : params.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    sorted.put(pair, "");
                } else {
                    sorted.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        sorted.putAll(keyMap);
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        String sign = md5(joined + "&key=" + signKey);
        return joined.length() == 0 ? "sign=" + sign : joined + "&sign=" + sign;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

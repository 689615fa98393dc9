package com.evdanix.signature;

import android.content.Context;

import com.lormevio.lib_core.utils.SignUtils;

import java.util.HashMap;

/**
 * Request signing through lib_core's SignUtils: the request's parameters and the common
 * parameters are sorted by name and joined, and sign = MD5(joined + "&key=" + key), upper case, is
 * appended. Without a key map of its own the common parameters are appType (from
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
        return SignUtils.sign(params, keyMap, signKey);
    }
}

/*
 * Merges query pairs and common params in a TreeMap, joins them in key order, hashes the result
 * together with the secret through md5 and appends the hash.
 */
package com.lormevio.lib_core.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：原参数与公共参数按参数名排序后拼接，sign = MD5(拼接串 + "&key=" + secret)，大写
 */
public final class SignUtils {

    private SignUtils() {
    }

    /**
     * @param query  原请求参数 "a=1&b=2"（已编码），可为空
     * @param params 公共参数，同名时覆盖原参数
     * @param secret 签名密钥
     * @return 排序后的参数串，末尾追加 sign
     */
    public static String sign(String query, HashMap<String, String> params, String secret) {
        TreeMap<String, String> sorted = new TreeMap<>();
        if (query != null && !query.isEmpty()) {
            // Empty pairs from "&&" are skipped, a pair with no '=' keeps an empty value, and a
            // repeated key keeps its last value.
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    sorted.put(pair, "");
                } else {
                    sorted.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        // params must be non-null; its entries overwrite query keys of the same name, and its null
        // values are joined as empty.
        sorted.putAll(params);
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (joined.length() > 0) joined.append('&');
            joined.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // Example: query "b=2&a=1" with params {a=9} joins to "a=9&b=2", is hashed as
        // "a=9&b=2&key=" + secret, and is returned as "a=9&b=2&sign=" + hash.
        String sign = md5(joined + "&key=" + secret);
        return joined.length() == 0 ? "sign=" + sign : joined + "&sign=" + sign;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X pads each digest byte to two uppercase hex digits, giving 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

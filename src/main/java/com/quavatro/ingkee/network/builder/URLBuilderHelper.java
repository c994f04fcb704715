/*
 * Builds, signs and parses request URLs. getUrlStr appends URL-encoded pairs from maps to a base
 * URL, replaceQueryStringParamNames fills "$" placeholders and removes the used keys from its map,
 * and getUrlQuery and getParamsMap read a query back. sign joins key, the Base64 MD5 of the body,
 * method, url and date with newlines and signs that text through hamcsha1Base64.
 */
package com.quavatro.ingkee.network.builder;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class URLBuilderHelper {

    /**
     * Returns a new instance on each call; the class keeps no state.
     */
    public static synchronized URLBuilderHelper ins() {
        return new URLBuilderHelper();
    }


    /**
     * Joins the values for arr's keys in arr's order and skips absent or null values, so arr
     * {"a","b"} with map {a=1, b=x} gives "1x"; a null or empty input gives "".
     */
    public String getSignStr(String[] arr, Map<String, Object> map) {
        String str = "";
        if (arr != null && arr.length > 0 && map != null && map.size() > 0) {
            for (String s : arr) {
                Object ob = map.get(s);
                if (ob != null) {
                    str += ob;
                }
            }
        }
        return str;
    }


    public static String sign(String key, String httpBody, String method, String url, String date, String sign) {

        // Only the body may be empty; any other empty argument returns "" instead of a signature.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(method) || TextUtils.isEmpty(url) || TextUtils.isEmpty(date)
                || TextUtils.isEmpty(sign)) {
            return "";
        }

        // Base64.DEFAULT ends its output with a newline, so whitespace is stripped before the
        // digest goes into the signed text.
        String body = !TextUtils.isEmpty(httpBody) ? Base64.encodeToString(md5(httpBody.getBytes()), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "") : "";
        String origin = key + "\n" + body + "\n" + method.toUpperCase() + "\n" + url + "\n" + date;

        // sign is the HMAC key and the joined text is its data.
        String signature = hamcsha1Base64(origin.getBytes(), sign.getBytes());
        if (!TextUtils.isEmpty(signature)) {
            signature = signature.replaceAll("[\\s*\t\n\r]", "");
        }
        return signature;
    }

    /**
     * Returns "" if the algorithm or key is rejected; an empty key instead makes SecretKeySpec
     * throw an IllegalArgumentException, which is not caught here.
     */
    public static String hamcsha1Base64(byte[] data, byte[] key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data);
            String result = Base64.encodeToString(rawHmac, Base64.DEFAULT);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] md5(byte[] paramArrayOfByte) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(paramArrayOfByte);

            byte[] arrayOfByte = localMessageDigest.digest();

            return arrayOfByte;

        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // Reached only on failure, and returns the input instead of a digest.
        return paramArrayOfByte;
    }

    public String getUrlStr(String url, Map<String, Object>... map) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }
        StringBuffer sb = new StringBuffer();
        Uri uri = Uri.parse(url);
        int len = uri.getQueryParameterNames().size();
        // If the URL already has a query, new pairs follow "&"; otherwise a "?" is added unless
        // the URL already ends with one.
        if (len != 0) {
            sb.append(url + "&");
        } else {
            char end = url.charAt(url.length() - 1);
            if (end != '?') {
                sb.append(url + "?");
            } else {
                // URL already ends with '?', keep it as the base
                sb.append(url);
            }
        }
        if (map != null) {
            for (Map<String, Object> m : map) {
                if (m != null && m.size() > 0) {
                    for (Map.Entry<String, Object> entry : m.entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        String key = entry.getKey();
                        String v = entry.getValue().toString();
                        if (sb.lastIndexOf("?") != sb.length() - 1) {
                            sb.append("&");
                        }
                        try {
                            sb.append(key + "=" + URLEncoder.encode(v, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Fills "$" placeholders from left to right: for each query pair whose key is in map, the
     * first remaining "$" takes that value and the key is removed from the caller's map, so
     * "h?id=$&t=$" with {id=5, t=9} gives "h?id=5&t=9".
     */
    public String replaceQueryStringParamNames(String url, Map<String, Object> map) {
        if (url.contains("$")) {
            int index = url.indexOf('?');
            if (index < url.length() - 1) {
                String str = url.substring(index + 1);
                String[] arr
                        = str.split("&");

                for (String s : arr) {
                    String key = s.split("=")[0];
                    if (map.containsKey(key)) {
                        url = url.replaceFirst("\\$", String.valueOf(map.get(key)));
                        map.remove(key);
                    }
                }
            }
        }
        return url;
    }

    /**
     * Returns the text after the first "?", or "" if there is no "?" or url is empty; "h?a=1"
     * gives "a=1".
     */
    public static String getUrlQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int index = url.indexOf("?");
        String query = "";
        if (index != -1) {
            query = url.substring(index + 1, url.length());
        }
        return query;
    }

    /**
     * Maps each query name to its decoded value. Uri gives the first value for a repeated name,
     * and null values are dropped.
     */
    public static Map<String, String> getParamsMap(String url) {
        Uri uri = Uri.parse(url);
        Set<String> set = uri.getQueryParameterNames();
        Map<String, String> map = new HashMap<>();
        for (String s : set) {
            if (s == null) {
                continue;
            }
            String v = uri.getQueryParameter(s);
            if (v != null) {
                map.put(s, v);
            }
        }
        return map;
    }

}

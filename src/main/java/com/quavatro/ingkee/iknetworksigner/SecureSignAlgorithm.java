/*
 * Builds the request signature. Bundle ID, Base64 MD5 of the body, upper-cased method, timestamp
 * and query string are joined with newlines into one string. That string is HMAC-SHA1-signed with
 * the access secret and Base64-encoded. An empty result means no signature could be made, and
 * IKSecureSignInterceptor then sends the request unsigned.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SecureSignAlgorithm {

    private SecureSignAlgorithm() {
    }

    /**
     * BundleID + "\n" + Md5Base64(Body) + "\n" + Method + "\n" + TimeStamp + "\n" + QueryString
     */
    static String sign(String bundleID, byte[] body, String method, String timestamp, String queryString, String accessSecret) {
        // Any missing input yields "", so the caller skips signing; only the body may be null or
        // empty.
        if (TextUtils.isEmpty(bundleID) || TextUtils.isEmpty(method)
                || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(queryString)
                || TextUtils.isEmpty(accessSecret)) {
            return "";
        }
        String bodyMd5Base64Str = "";
        // 将POST body做md5，然后做base64
        if (body != null && body.length > 0) {
            bodyMd5Base64Str = Base64.encodeToString(md5(body), Base64.DEFAULT);
            // Base64.DEFAULT wraps its output with line breaks; this removes whitespace so the
            // digest sits on one line.
            bodyMd5Base64Str = bodyMd5Base64Str.replaceAll("[\\s*\t\n\r]", "");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(bundleID).append("\n")
                .append(bodyMd5Base64Str).append("\n")
                .append(method.toUpperCase()).append("\n")
                .append(timestamp).append("\n")
                .append(queryString);

        // getBytes() uses the platform default charset for both the signed string and the secret.
        String resultBase64Str = hamcsha1Base64(sb.toString().getBytes(), accessSecret.getBytes());
        if (!TextUtils.isEmpty(resultBase64Str)) {
            resultBase64Str = resultBase64Str.replaceAll("[\\s*\t\n\r]", "");
        }
        return resultBase64Str;
    }

    private static byte[] md5(byte[] body) {
        byte[] md5Bytes = body;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(body);
            md5Bytes = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Bytes;
    }

    /**
     * Returns "" if HmacSHA1 is unavailable or the key is rejected, and sign passes that on as no
     * signature.
     */
    private static String hamcsha1Base64(byte[] data, byte[] key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data);
            return Base64.encodeToString(rawHmac, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e2) {
            e2.printStackTrace();
        }
        return "";
    }
}

/*
 * Immutable holder for the key, runcode and time fields of a validation challenge, built from its
 * JSON body.
 */
package app.validate;

import org.json.JSONObject;

public class CryptoInfo {
    public final String key;
    public final String runCode;
    public final long expire;

    public CryptoInfo(String key, String runCode, long expire) {
        this.key = key;
        this.runCode = runCode;
        this.expire = expire;
    }

    public static CryptoInfo fromJson(JSONObject object) {
        String key = object.optString("key");
        String runcode = object.optString("runcode");
        // optString and optLong fall back to an empty string and 0 when a field is missing.
        long time = object.optLong("time");

        return new CryptoInfo(key, runcode, time);
    }
}

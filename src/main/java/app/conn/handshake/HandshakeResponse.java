/*
 * Holds the RC4 key read from the key field of the handshake reply JSON.
 */
package app.conn.handshake;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 响应的内容
 * { "key": "rc4 key" }
 */
public class HandshakeResponse {
    public final String key;

    public HandshakeResponse(String key) {
        this.key = key;
    }

    /**
     * Invalid JSON or a missing key field is rethrown unchecked, so callers must expect a
     * RuntimeException instead of a null key.
     */
    public static HandshakeResponse parse(String json) {
        try {
            String key = new JSONObject((json)).getString("key");
            return new HandshakeResponse(key);
        } catch(JSONException e){
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                "key='" + key + '\'' +
                '}';
    }
}
